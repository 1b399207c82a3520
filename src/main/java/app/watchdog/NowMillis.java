/*
 * A shared function object with no arguments whose invoke returns the current wall-clock time in
 * milliseconds, boxed as a Long.
 */
package app.watchdog;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class NowMillis extends Lambda implements Function0 {

  public static final NowMillis instance = new NowMillis(0);

  public NowMillis(int arity) {
    super(arity);
  }

  @Override
  public final Object invoke() {
    return System.currentTimeMillis();
  }
}
