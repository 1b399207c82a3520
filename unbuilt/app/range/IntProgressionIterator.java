/*
 * Steps from first to last and stops when the current value equals last, not when it passes it, so
 * last must be reached exactly.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import iteration.RangeIteratorBase;

public final class IntProgressionIterator implements Iterator, RangeIteratorBase {
  public final int step;
  public final int end;
  public boolean hasMore;
  public int next;

  public IntProgressionIterator(int first, int last, int step) {
    this.step = step;
    this.end = last;
    boolean z = true;
    // The progression is empty when the step points away from last; next then starts at last, so
    // the first nextInt throws.
    if (step <= 0 ? first < last : first > last) {
      z = false;
    }
    this.hasMore = z;
    this.next = !z ? last : first;
  }

  public final int nextInt() {
    // For 1, 5, step 2 this returns 1, 3, then 5, and clears hasMore at 5.
    int i = this.next;
    if (i == this.end) {
      if (!this.hasMore) {
        throw new NoSuchElementException();
      }
      this.hasMore = false;
      return i;
    }
    this.next = this.step + i;
    return i;
  }

  public final boolean hasNext() {
    return this.hasMore;
  }

  @Override // java.util.Iterator
  public final Object next() {
    return Integer.valueOf(nextInt());
  }

  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
