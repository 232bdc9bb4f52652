/*
 * Immutable pair of ha.d_2 references that is also a ta.b_2; i() builds JSON through mf.d with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class PairPayload implements ta.a_2, ta.b_2 {
    public final ha.d_2 first;
    public final ha.d_2 second;

    public PairPayload(ha.d_2 first, ha.d_2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final JSONObject i() {
        mf obj = (mf) wa.a_2.b.w2.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // Null-checks the looked-up mf before the static mf.d call.
        obj.getClass();
        return mf.d(ctx, this);
    }
}
