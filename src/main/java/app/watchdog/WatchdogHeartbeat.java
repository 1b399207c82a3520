package app.watchdog;

import H2.F;
import H2.j0_2;
import H2.z_2;

import M2.c_2;

import O2.e_2;

import app.net.tls.StackTraces;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class WatchdogHeartbeat {

  public static volatile e_2 dispatcher;
  public static final c_2 appScope;

  public static volatile boolean isStarted;

  static {
    // The scope gets its own job, so work launched here outlives any single component.
    j0_2 job = z_2.c();
    e_2 defaultDispatcher = F.a;
    appScope = z_2.a(StackTraces.plus(job, defaultDispatcher));
    dispatcher = defaultDispatcher;
  }

  /**
   * Uses the application context so the same preferences file is cleared whatever context is
   * passed in.
   */
  public static void clearHeartbeat(Context appContext) {
      SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences("app_watchdog_heartbeat", 0);
      z2.g_2.d(sharedPreferences, "context.applicationConte\u2026ME, Context.MODE_PRIVATE)");
      SharedPreferences.Editor edit = sharedPreferences.edit();
      edit.remove("last_heartbeat_ms");
      edit.apply();
  }

  public static void startHeartbeat(Context context) {
    // The flag is checked here but never set in this method, so repeated calls may launch more
    // than one heartbeat.
    if (!isStarted) {
      Context appContext = context.getApplicationContext();
      z_2.l(appScope, dispatcher, new HeartbeatCoroutine(appContext, null), 2);
    }
  }
}
