/*
 * Payload pairing a fixed ua.e_2 source with a nullable count, converted to JSON by pp with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class NumberPayload implements ta.a_2 {
    public final ua.e_2 source;

    public Integer count;

    public NumberPayload(ua.e_2 obj) {
        this.source = obj;
    }

    @Override // ta.a_2
    public final JSONObject i() {
        pp obj = (pp) wa.a_2.b.S4.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // Throws NullPointerException if the lookup returned null, before the static call runs.
        obj.getClass();
        return pp.d(ctx, this);
    }
}
