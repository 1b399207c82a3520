/*
 * Reports any uncaught exception to the remote logger and the Android log, asks the watchdog
 * alarms to schedule a crash-recovery relaunch, then ends the process with status 1. If scheduling
 * fails, a second remote error records that no relaunch was triggered.
 */
package app.watchdog;

import app.core.RemoteLogger;

import kotlin.ExceptionsKt;

import android.util.Log;

import com.mellelio.androidplayer.PlayerApplication;

public final class ApplicationRestartHandler implements Thread.UncaughtExceptionHandler {

  public final PlayerApplication application;
  public final RemoteLogger reporter;

  public ApplicationRestartHandler(RemoteLogger remoteLogger, PlayerApplication application) {
    this.reporter = remoteLogger;
    this.application = application;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    this.reporter.logError("E999999999", "Android uncaught error", ExceptionsKt.stackTraceToString(exception));
    Log.e("ApplicationRestartHelper", "Uncaught exception in thread " + thread.getName(), exception);
    if (!WatchdogAlarms.scheduleCrashRecovery(this.application)) {
      this.reporter.logError("RestartHelperError", "Uncaught exception restart was not scheduled; process will exit without code relaunch triggered", "");
    }
    System.exit(1);
    // This is only reached if System.exit returns, and the throw keeps the handler from ever
    // returning normally.
    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
  }
}
