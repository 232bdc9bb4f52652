/*
 * Payload holding a single nullable Integer, turned into JSON by pc0.c with the shared context
 * after getClass() null-checks the looked-up pc0.
 */
package app.core2;

import org.json.JSONObject;

public final class OptionalValue implements ta.a_2 {
    public Integer value;

    @Override // ta.a_2
    public final JSONObject i() {
        pc0 obj = (pc0) wa.a_2.b.U9.getValue();
        j8.f_2 ctx = wa.a_2.a;
        obj.getClass();
        return pc0.c(ctx, this);
    }
}
