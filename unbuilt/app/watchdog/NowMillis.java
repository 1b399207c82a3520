package app.watchdog;

import y2.a_2;

import z2.h;

public final class NowMillis extends h implements a_2 {

  /**
   * Shared stateless supplier of the current wall-clock time in milliseconds.
   */
  public static final NowMillis instance = new NowMillis(0);

  public NowMillis(int arity) {
    super(arity);
  }

  @Override
  public final Object a() {
    return System.currentTimeMillis();
  }
}
