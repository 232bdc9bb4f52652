/*
 * Holds one jg item, fixed at construction, as a ql subtype.
 */
package app.core2;

public final class ItemWrapper extends ql {
    public final jg item;

    public ItemWrapper(jg obj) {
        this.item = obj;
    }
}
