/*
 * Holds one f10 value, fixed at construction, as a t20 subtype.
 */
package app.core2;

public final class ValueWrapper extends t20 {
    public final f10 value;

    public ValueWrapper(f10 obj) {
        this.value = obj;
    }
}
