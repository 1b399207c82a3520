package com.mellelio.androidplayer;

import app.network.BootStateMonitor;
import app.network.ConnectivityUtils;

import app.watchdog.WatchdogAlarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ApplicationComponent;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import app.boot.BootInjector;

import dagger.hilt.EntryPoints;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class BootUpReceiver extends BroadcastReceiver {
    public PlayerPreferences playerPreferences;
    public volatile boolean initialized = false;
    public final Object lock = new Object();

    /**
     * Double-checked init: the volatile flag lets later calls skip the lock, and the recheck
     * inside stops two threads from both resolving dependencies.
     */
    public final void ensureInitialized(Context context, Intent intent) {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    ApplicationComponent component = (ApplicationComponent) EntryPoints.get(context.getApplicationContext(), BootInjector.class);
                    this.playerPreferences = (PlayerPreferences) component.playerPreferences.get();
                    RemoteLogger logger = (RemoteLogger) component.logger.get();
                    // Set last, so a thread that sees true also sees the preferences assigned
                    // above.
                    initialized = true;
                }
            }
        }
    }

    /**
     * On boot, clears a marker file, starts keep-alive and, unless autostart on boot is off,
     * schedules the watchdog and launches the main screen.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        ensureInitialized(context, intent);
        Intrinsics.checkNotNullParameter(context, "context");
        // Deleting a missing file just returns false, so this is harmless on a first boot.
        new File(context.getFilesDir(), context.getString(R.string.viewerIsAwake)).delete();
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
        ConnectivityUtils.startKeepAlive(appContext);
        PlayerPreferences preferences = this.playerPreferences;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerPreferences");
            throw null;
        }
        // Lazily creates the shared monitor instance
        if (BootStateMonitor.instance == null) {
            BootStateMonitor.instance = new BootStateMonitor(preferences);
        }
        BootStateMonitor monitor = BootStateMonitor.instance;
        Intrinsics.checkNotNull(monitor);
        // The autostart check runs twice on purpose: the watchdog and the launch both happen only
        // when autostart on boot is on.
        if (!monitor.isAutostartDisabled()) {
            WatchdogAlarms.scheduleWatchdogAlarmDefault(appContext);
        }
        if (monitor.isAutostartDisabled()) {
            return;
        }
        Intent launcherIntent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launcherIntent);
    }
}
