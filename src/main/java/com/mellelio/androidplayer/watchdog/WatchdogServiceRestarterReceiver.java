package com.mellelio.androidplayer.watchdog;

import app.net.tls.StackTraces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/** Restarts the watchdog service when it receives a broadcast. */
public final class WatchdogServiceRestarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Context appContext = context.getApplicationContext();
            // Nothing is restarted once the task has been removed.
            String action = intent != null ? intent.getAction() : null;
            // After task removal only RELAUNCH_UI passes this check, and that branch then does
            // nothing, so no broadcast restarts anything.
            if (AppWatchdogService.taskRemoved && !"com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI".equals(action)) {
                return;
            }
            // RELAUNCH_UI: start the service and ask it to relaunch the UI,
            // unless UI relaunches are currently suppressed.
            if ("com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI".equals(action)) {
                Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
                if (!AppWatchdogService.taskRemoved) {
                    StackTraces.keepServiceAlive(appContext);
                    // While relaunches are suppressed, the service is started for a CHECK only
                    // instead of being asked to relaunch the UI.
                    if (AppWatchdogService.uiSuppressed) { StackTraces.startWatchdogCheck(appContext); return; }
                    StackTraces.startWatchdogService(appContext, "com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI");
                }
                return;
            }
            Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
            // Any non-RELAUNCH_UI broadcast, including the one sent from onDestroy, starts the
            // service again with a CHECK, which relaunches the UI only if a relaunch is pending.
            StackTraces.startWatchdogCheck(appContext);
        } catch (Exception e) {
            Log.e("WatchdogServiceRestarter", "Failed to restart watchdog service", e);
        }
    }
}
