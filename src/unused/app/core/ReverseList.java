/*
 * Reversed view of another ImmutableList. Each index i maps to size - 1 - i in the forward list,
 * and reverse returns the forward list itself.
 */
package app.core;

import checks.Preconditions;

/**
 * Обёртка, отображающая элементы в обратном порядке.
 */
public final class ReverseList extends ImmutableList {

    public final transient ImmutableList forward;

    public ReverseList(final ImmutableList forward) {
        this.forward = forward;
    }

    @Override
    public boolean contains(final Object obj) {
        return this.forward.contains(obj);
    }

    @Override
    public ImmutableList reverse() {
        return this.forward;
    }

    @Override
    public Object get(final int index) {
        Preconditions.checkIndex(index, this.forward.size());
        // With size 5, get(0) reads forward element 4.
        return this.forward.get(this.forward.size() - 1 - index);
    }

    @Override
    public ImmutableList subList(final int start, final int end) {
        Preconditions.checkRange(start, end, this.forward.size());
        // With size 5, subList(1, 3) takes forward elements 2 and 3 and reverses them, giving
        // forward 3 then 2, which are reversed positions 1 and 2.
        return this.forward.subList(this.forward.size() - end, this.forward.size() - start).reverse();
    }

    @Override
    public int indexOf(final Object o) {
        // The first match in reverse order is the last match in forward order; a last forward
        // match at 3 of 5 gives 1.
        final int i = this.forward.lastIndexOf(o);
        return i >= 0 ? (this.forward.size() - 1) - i : -1;
    }

    @Override
    public int lastIndexOf(final Object o) {
        final int i = this.forward.indexOf(o);
        return i >= 0 ? (this.forward.size() - 1) - i : -1;
    }

    @Override
    public int size() {
        return this.forward.size();
    }
}
