/*
 * Draws every value from the calling thread's ThreadLocalRandom, so no generator instance is
 * shared across threads.
 */
package app.random;

import randomcore.RandomBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomBase {
  @Override // randomcore.RandomBase
  public final long nextLongBelow(long bound) {
    // Both long methods return values from 0 inclusive to the bound exclusive; a bound of zero or
    // less throws IllegalArgumentException.
    long x = ThreadLocalRandom.current().nextLong(bound);
    return x;
  }

  @Override // randomcore.RandomBase
  public final long nextLongInRange(long until) {
    return ThreadLocalRandom.current().nextLong(0L, until);
  }

  @Override // randomcore.RandomBase
  public final Random random() {
    ThreadLocalRandom current = ThreadLocalRandom.current();
    return current;
  }
}
