/*
 * Payload pairing a fixed ua.e_2 source with a nullable count, converted to JSON by pt with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class CountedSource implements ta.a_2 {
    public final ua.e_2 source;

    public Integer count;

    public CountedSource(ua.e_2 obj) {
        this.source = obj;
    }

    @Override // ta.a_2
    public final JSONObject i() {
        pt obj = (pt) wa.a_2.b.N5.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // getClass() throws NullPointerException if the lookup returned null, even though d is
        // then called statically.
        obj.getClass();
        return pt.d(ctx, this);
    }
}
