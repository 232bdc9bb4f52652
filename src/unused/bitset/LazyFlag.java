/*
 * Computes a boolean from a FlagKind once, keeps it in volatile fields, then resolves an integer
 * in apply. kind 0 uses source itself; any other kind uses the FlagKind constant declared just
 * before source.
 */
package bitset;

import functional.Source;

public final class LazyFlag implements ValueSupplier, BooleanSource, Source {

  public final int kind;
  public final FlagKind source;
  public volatile boolean result;
  public volatile boolean computed;

  public LazyFlag(final int argKind, final FlagKind flagSegment) {
    kind = argKind;
    source = flagSegment;
    result = computed = false;
  }

  @Override
  public Object apply() {
    if (!computed) {
      result = computeFlag();
      // result is written before computed, so with both volatile any thread that sees computed
      // true also sees the result.
      computed = true;
    }
    // The value lookup never yields a value; both paths end in a NullPointerException.
    if (!result) {
      resolveInt();
      throw null;
    } else {
      resolveInt();
      throw null;
    }
  }

  @Override
  public boolean computeFlag() {
    boolean flag;
    switch (kind) {
      case 0:
        flag = source.computeFlag();
        break;
      default:
        // ordinal - 1 picks the preceding constant; if source is the first constant, this throws
        // ArrayIndexOutOfBoundsException.
        flag = FlagKind.values()[source.ordinal() - 1].computeFlag();
        break;
    }
    return flag;
  }

  public Integer resolveInt() {
    switch (kind) {
      case 0:
        throw null;
      default:
        FlagKind.values()[source.ordinal() - 1].getClass();
        throw null;
    }
  }
}
