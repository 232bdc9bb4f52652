/*
 * Gives emptiness testing and iteration over set bits; both members cast this to IndexSet.
 */
package bitset;

import java.util.BitSet;
import java.util.Iterator;

public abstract class IterableBitSet implements Iterable<Integer> {

  public final boolean isEmpty() {
    final BitSet set = ((IndexSet) this).set;
    return !((set.isEmpty() ? -1 : set.nextSetBit(0)) != -1);
  }

  @Override
  public final Iterator<Integer> iterator() {
    return new BoxedBitIterator(this);
  }
}
