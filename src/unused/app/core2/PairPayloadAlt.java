/*
 * Immutable pair of ha.d_2 references that is also a ta.b_2; i() builds JSON through mg.c with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class PairPayloadAlt implements ta.a_2, ta.b_2 {
    public final ha.d_2 first;
    public final ha.d_2 second;

    public PairPayloadAlt(ha.d_2 first, ha.d_2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final JSONObject i() {
        mg obj = (mg) wa.a_2.b.K2.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // Null-checks the looked-up mg before the static mg.c call.
        obj.getClass();
        return mg.c(ctx, this);
    }
}
