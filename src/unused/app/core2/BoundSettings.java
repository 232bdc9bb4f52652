/*
 * Holds one bu settings object, fixed at construction, as a qb_2 subtype.
 */
package app.core2;

public final class BoundSettings extends qb_2 {
    public final bu settings;

    public BoundSettings(bu obj) {
        this.settings = obj;
    }
}
