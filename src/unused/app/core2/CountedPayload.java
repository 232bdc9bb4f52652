/*
 * Payload pairing a fixed ss source with a nullable count; i() builds JSON by handing itself and
 * the shared context to the pq obtained from wa.a_2.b.
 */
package app.core2;

import org.json.JSONObject;

public final class CountedPayload implements ta.a_2 {
    public final ss source;

    public Integer count;

    public CountedPayload(ss obj) {
        this.source = obj;
    }

    @Override // ta.a_2
    public final JSONObject i() {
        return ((pq) wa.a_2.b.h5.getValue()).d(wa.a_2.a, this);
    }
}
