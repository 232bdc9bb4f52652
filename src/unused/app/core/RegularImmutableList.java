/*
 * Array-backed ImmutableList whose elements are the first length entries of the array; the array
 * can be longer than length.
 */
package app.core;

import java.util.Objects;

import checks.Preconditions;

/**
 * Неизменяемый список, оболочка массива.
 * Потомок {@link ImmutableList} с доступом к элементам по индексу.
 */
public final class RegularImmutableList extends ImmutableList {

    /**
     * Shared empty instance with length 0.
     */
    public static final RegularImmutableList EMPTY;
    static {
        final Object[] emptyArray = new Object[0];
        EMPTY = new RegularImmutableList(0, emptyArray);
    }

    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableList(final int length, final Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public Object[] internalArray() {
        return this.elements;
    }

    @Override
    public int startIndex() {
        return 0;
    }

    @Override
    public int endIndex() {
        return this.length;
    }

    @Override
    public int copyInto(final Object[] dst) {
        // Copies the first length elements to the start of dst and returns that count, so dst must
        // hold at least length entries.
        System.arraycopy(this.elements, 0, dst, 0, this.length);
        return this.length;
    }

    @Override
    public Object get(final int index) {
        // The index must be below length, and a null entry is rejected with a
        // NullPointerException.
        Preconditions.checkIndex(index, this.length);
        final Object result = this.elements[index];
        Objects.requireNonNull(result);
        return result;
    }

    @Override
    public int size() {
        return this.length;
    }
}
