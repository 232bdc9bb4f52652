/*
 * Extends Source with computeFlag; flagFactory is implicitly static, one Cache shared by
 * implementers.
 */
package bitset;

import cache.Cache;
import functional.Source;

public interface BooleanSource extends Source {

  Cache flagFactory = new Cache(7);

  boolean computeFlag();
}
