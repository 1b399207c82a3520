package app.watchdog;

import H2.w_2;

import a.a_2;

import android.content.Context;
import android.content.SharedPreferences;

import q2.d;

import s2.g_2;

import kotlin.jvm.functions.Function2;

public final class HeartbeatCoroutine extends g_2 implements Function2 {

  public final Context appContext;

  public HeartbeatCoroutine(Context context, d continuation) {
    super(2, continuation);
    this.appContext = context;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    return ((HeartbeatCoroutine) h((w_2) obj, (d) obj2)).i(l2.h.a);
  }

  @Override
  public final d h(Object obj, d continuation) {
    return new HeartbeatCoroutine(this.appContext, continuation);
  }

  @Override
  public final Object i(Object obj) {
    a_2.O(obj);
    // Once the heartbeat is marked started, this run writes nothing and reschedules nothing.
    if (WatchdogHeartbeat.isStarted) {
      return l2.h.a;
    }
    // Record the heartbeat time and reschedule the relaunch alarm
    SharedPreferences sharedPrefs = this.appContext.getSharedPreferences("app_watchdog_heartbeat", 0);
    // apply() writes asynchronously, so a crash right after may lose this timestamp.
    sharedPrefs.edit().putLong("last_heartbeat_ms", System.currentTimeMillis()).apply();
    Context context = this.appContext;
    z2.g_2.d(context, "appContext");
    // Each heartbeat pushes the relaunch alarm 45000 ms (45 s) ahead; if heartbeats stop, the
    // alarm fires.
    WatchdogAlarms.scheduleRelaunch(context, 45000L);
    return l2.h.a;
  }
}
