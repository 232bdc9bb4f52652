/*
 * A view of length elements of another ImmutableList, starting at offset and sharing its backing
 * array. Indexes are checked against length and then shifted by offset.
 */
package app.core;

import checks.Preconditions;

/**
 * Неизменяемое представление диапазона исходного {@link ImmutableList}.
 */
public final class ImmutableSubList extends ImmutableList {

    public final ImmutableList delegate;
    public final transient int offset;
    public final transient int length;

    public ImmutableSubList(final ImmutableList delegate, final int offset, final int length) {
        this.delegate = delegate;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Object[] internalArray() {
        return this.delegate.internalArray();
    }

    @Override
    public int startIndex() {
        // Positions in the shared array are the delegate's start plus offset.
        return this.delegate.startIndex() + this.offset;
    }

    @Override
    public int endIndex() {
        return this.delegate.startIndex() + this.offset + this.length;
    }

    @Override
    public Object get(final int index) {
        Preconditions.checkIndex(index, this.length);
        // With offset 2 and length 3, get(1) reads delegate element 3.
        return this.delegate.get(index + this.offset);
    }

    @Override
    public ImmutableList subList(final int start, final int end) {
        Preconditions.checkRange(start, end, this.length);
        // After the check against length, the range is mapped onto the delegate by adding offset.
        return this.delegate.subList(start + this.offset, end + this.offset);
    }

    @Override
    public int size() {
        return this.length;
    }
}
