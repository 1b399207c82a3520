/*
 * Holds a process-wide coroutine scope for heartbeat work, backed by a supervisor job and the
 * default dispatcher. startHeartbeat launches a HeartbeatCoroutine with the application context
 * unless isStarted is set. clearHeartbeat removes the stored last_heartbeat_ms value from the same
 * preferences file that coroutine writes.
 */
package app.watchdog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class WatchdogHeartbeat {

  public static volatile CoroutineDispatcher dispatcher;
  public static final CoroutineScope appScope;

  public static volatile boolean isStarted;

  static {
    // A supervisor job keeps one failed child from cancelling the rest of the scope.
    CompletableJob job = kotlinx.coroutines.SupervisorKt.SupervisorJob(null);
    CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    appScope = CoroutineScopeKt.CoroutineScope(job.plus(defaultDispatcher));
    dispatcher = defaultDispatcher;
  }

  public static void clearHeartbeat(Context appContext) {
      SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.applicationConte\u2026ME, Context.MODE_PRIVATE)");
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove("last_heartbeat_ms");
      editor.apply();
  }

  public static void startHeartbeat(Context context) {
    if (!isStarted) {
      // The coroutine holds the application context rather than the caller's context, which may be
      // shorter-lived.
      Context appContext = context.getApplicationContext();
      BuildersKt.launch(appScope, dispatcher, CoroutineStart.DEFAULT, new HeartbeatCoroutine(appContext, null));
    }
  }
}
