/*
 * Payload wrapping a raw item list plus nullable start and end Integers, serialized through pa
 * with the shared context.
 */
package app.core2;

import java.util.List;

import org.json.JSONObject;

public final class TaggedList implements ta.a_2 {
    public final List items;

    public Integer startTime;
    public Integer endTime;

    public TaggedList(List obj) {
        // The caller's list reference is kept as is, so later changes to that list appear here.
        this.items = obj;
    }

    @Override // ta.a_2
    public final JSONObject i() {
        return ((pa) wa.a_2.b.t1.getValue()).d(wa.a_2.a, this);
    }
}
