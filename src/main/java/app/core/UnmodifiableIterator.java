/*
 * Base for iterators that cannot remove: subclasses supply hasNext and next, and remove throws
 * UnsupportedOperationException for every variant value.
 */
package app.core;

import java.util.Iterator;

/**
 * Итератор, запрещающий удаление элементов.
 */
public abstract class UnmodifiableIterator implements Iterator {

    public final int variant;

    public UnmodifiableIterator(int variant) {
        this.variant = variant;
    }

    @Override
    public final void remove() {
        switch (this.variant) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }
}
