/*
 * Payload pairing a fixed ua.e_2 source with a nullable count, converted to JSON by q4 with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class SourcedPayload implements ta.a_2 {
    public final ua.e_2 source;

    public Integer count;

    public SourcedPayload(ua.e_2 obj) {
        this.source = obj;
    }

    @Override // ta.a_2
    public final JSONObject i() {
        q4 obj = (q4) wa.a_2.b.r0.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // Throws NullPointerException if the lookup returned null, before the static q4.d call
        // runs.
        obj.getClass();
        return q4.d(ctx, this);
    }
}
