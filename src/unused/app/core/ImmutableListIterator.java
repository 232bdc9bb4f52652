/*
 * Bidirectional iterator over an ImmutableList that reads elements by index through get. The
 * cursor sits between elements: next returns the element at the cursor and then advances, while
 * previous steps back and then returns. All writes throw UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import checks.Preconditions;

/**
 * Итератор по {@link ImmutableList} с поддержкой сканирования в обоих направлениях.
 * Неизменяемый: {@code add}, {@code set} и {@code remove} запрещены.
 */
public final class ImmutableListIterator extends UnmodifiableIterator
        implements ListIterator {

    public final ImmutableList list;
    public int cursor;
    /**
     * The size is taken once at construction, and hasNext compares against it.
     */
    public final int size;

    public ImmutableListIterator(final ImmutableList list, final int index) {
        super(0);
        final int size = list.size();
        // The start position may equal size, which places the cursor after the last element.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(Preconditions.badPositionIndexMessage(index, size, "index"));
        }
        this.size = size;
        this.cursor = index;
        this.list = list;
    }

    public Object elementAt(final int i) {
        return this.list.get(i);
    }

    @Override
    public void add(final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        final int idx = this.cursor;
        // With size 3 and cursor 2, next returns element 2 and leaves the cursor at 3, after which
        // hasNext is false.
        this.cursor = idx + 1;
        return elementAt(idx);
    }

    @Override
    public int nextIndex() {
        return this.cursor;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // From cursor 3, previous returns element 2 and leaves the cursor at 2, so next would
        // return that same element again.
        final int idx = this.cursor - 1;
        this.cursor = idx;
        return elementAt(idx);
    }

    @Override
    public int previousIndex() {
        // Returns -1 when the cursor is at the start.
        return this.cursor - 1;
    }

    @Override
    public void set(final Object o) {
        throw new UnsupportedOperationException();
    }
}
