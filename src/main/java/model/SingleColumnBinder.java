/*
 * An immutable pair of a kind number and an untyped payload, both fixed at construction, with no
 * behaviour of its own.
 */
package model;

import binding.ViewBinder;

/** AlvoliaController's next-word strategy (kind 26) for the layout with side lists. */
public final class SingleColumnBinder implements ViewBinder {
    public final int kind;
    public final Object payload;

    public SingleColumnBinder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
