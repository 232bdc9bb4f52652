/*
 * Holds one yi item, fixed at construction, as a qn subtype.
 */
package app.core2;

public final class ItemWrapperAlt extends qn {
    public final yi item;

    public ItemWrapperAlt(yi obj) {
        this.item = obj;
    }
}
