/*
 * Holds an int range with a step and compares and hashes it by first and last only, treating all
 * empty progressions as one value.
 */
package app.range;

/**
 * A progression of int values from first to last; it is empty when first is greater than last.
 */
public final class IntProgression extends IntProgressionBase {
  /**
   * Because 1 > 0, this constant is empty.
   */
  public static final IntProgression EMPTY = new IntProgression(1, 0, 1);

  public final boolean equals(Object other) {
    if (other instanceof IntProgression) {
      if (!isEmpty() || !((IntProgression) other).isEmpty()) {
        IntProgression intProgression = (IntProgression) other;
        if (this.first != intProgression.first || this.last != intProgression.last) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Empty progressions hash to -1 to match equals; otherwise 2..5 hashes to 2*31+5 = 67.
   */
  public final int hashCode() {
    if (isEmpty()) {
      return -1;
    }
    return (this.first * 31) + this.last;
  }

  public final boolean isEmpty() {
    return this.first > this.last;
  }

  public final String toString() {
    return this.first + ".." + this.last;
  }

  public IntProgression(int first, int last, int step) {
    super(first, last, step);
  }
}
