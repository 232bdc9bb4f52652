/*
 * Wraps a BitSet as an iterable set of indices whose equality and hash follow the wrapped BitSet's
 * value; clone copies the BitSet, so a clone and its source can change independently.
 */
package bitset;

import java.util.BitSet;

public final class IndexSet extends IterableBitSet {

  public static final int ZERO = 0;
  private static final BitSet EMPTY_SET = new BitSet();

  public final BitSet set;

  public IndexSet(final BitSet set) {
    this.set = set;
  }

  @Override
  public Object clone() {
    return new IndexSet((BitSet) set.clone());
  }

  @Override
  public boolean equals(final Object obj) {
    boolean ret;
    if (this == obj) {
      ret = true;
    } else if (obj == null) {
      ret = false;
    } else if (getClass() != obj.getClass()) {
      ret = false;
    } else {
      final var other = (IndexSet) obj;
      if (set == null) {
        ret = other.set == null;
      } else {
        ret = set.equals(other.set);
      }
    }
    return ret;
  }

  @Override
  public int hashCode() {
    final var prime = 31;
    var result = 1;
    // Gives 31 plus the BitSet's hash, or 31 when set is null, so equal sets hash alike.
    result = prime * result + (set == null ? 0 : set.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return set.toString();
  }
}
