/*
 * A coroutine body that, unless the heartbeat flag is already set, stores the current wall-clock
 * time under last_heartbeat_ms in a private preferences file and asks the watchdog alarms to
 * schedule a relaunch with a 45000 delay argument. WatchdogHeartbeat.startHeartbeat launches it.
 * The create method builds a fresh copy that shares the same context for each run, and invoke
 * creates that copy and runs it at once.
 */
package app.watchdog;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;

public final class HeartbeatCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

  public final Context appContext;

  public HeartbeatCoroutine(Context context, Continuation continuation) {
    super(2, continuation);
    this.appContext = context;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((HeartbeatCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new HeartbeatCoroutine(this.appContext, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    // Rethrows if the coroutine was resumed with a failure rather than a value.
    ResultKt.throwOnFailure(result);
    if (WatchdogHeartbeat.isStarted) {
      return kotlin.Unit.INSTANCE;
    }
    // Record the heartbeat time and reschedule the relaunch alarm
    SharedPreferences sharedPrefs = this.appContext.getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE);
    sharedPrefs.edit().putLong("last_heartbeat_ms", System.currentTimeMillis()).apply();
    Context context = this.appContext;
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "appContext");
    WatchdogAlarms.scheduleRelaunch(context, 45000L);
    return kotlin.Unit.INSTANCE;
  }
}
