/*
 * Immutable holder of one ha.d_2 reference that is also a ta.b_2, serialized through mm.d with the
 * shared context.
 */
package app.core2;

import org.json.JSONObject;

public final class SinglePayload implements ta.a_2, ta.b_2 {
    public final ha.d_2 value;

    public SinglePayload(ha.d_2 ref) {
        this.value = ref;
    }

    @Override
    public final JSONObject i() {
        mm obj = (mm) wa.a_2.b.h4.getValue();
        j8.f_2 ctx = wa.a_2.a;
        // Null-checks the looked-up mm first.
        obj.getClass();
        return mm.d(ctx, this);
    }
}
