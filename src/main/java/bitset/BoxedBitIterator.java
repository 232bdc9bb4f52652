/*
 * Adapts an IterableBitSet to Iterator<Integer> by casting it to IndexSet, which any other
 * subclass fails, and delegating every call to a BitSetIterator.
 */
package bitset;

import java.util.Iterator;

public final class BoxedBitIterator implements Iterator<Integer> {

  public final BitSetIterator bitIterator;

  public BoxedBitIterator(final IterableBitSet iterable) {
    final var bitSet = (IndexSet) iterable;
    bitIterator = new BitSetIterator(bitSet);
  }

  @Override
  public boolean hasNext() {
    return bitIterator.hasNext();
  }

  @Override
  public Integer next() {
    return bitIterator.next();
  }
}
