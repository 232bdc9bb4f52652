/*
 * Walks the set bits of an IndexSet's BitSet in ascending order, holding the next index to return,
 * or -1 once none remain.
 */
package bitset;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BitSetIterator implements Iterator<Integer> {

  public final IndexSet set;
  public int nextBit;

  public BitSetIterator(final IndexSet set) {
    this.set = set;
    nextBit = this.set.set.isEmpty() ? -1 : this.set.set.nextSetBit(0);
  }

  @Override
  public boolean hasNext() {
    return nextBit != -1;
  }

  @Override
  public Integer next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    final int out = nextBit;
    // nextSetBit gives -1 past the last bit, so bits {2, 5} yield 2, then 5.
    nextBit = set.set.nextSetBit(nextBit + 1);
    return out;
  }
}
