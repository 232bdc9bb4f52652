/*
 * Abstract payload with a nullable id whose i() passes itself and the shared context wa.a_2.a to a
 * q3_2 serializer.
 */
package app.core2;

import org.json.JSONObject;

public abstract class BasePayload implements ta.a_2 {
    public Integer id;

    @Override // ta.a_2
    public final JSONObject i() {
        return ((q3_2) wa.a_2.b.c0.getValue()).c(wa.a_2.a, this);
    }
}
