package com.mellelio.androidplayer.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import org.robolectric.RuntimeEnvironment;
import app.watchdog.WatchdogHeartbeat;
import com.mellelio.androidplayer.MainActivity;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest extends PlayerTestCase {
    private static final String RELAUNCH_UI = "com.mellelio.androidplayer.watchdog.action.RELAUNCH_UI";
    private static final String CHECK = "com.mellelio.androidplayer.watchdog.action.CHECK";
    private PlayerApplication app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Returns the first scheduled alarm with this action, or null when there is none. The name
     * "crash" instead matches an alarm whose intent has the crash_recovery extra.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) || (action.equals("crash") && intent.getBooleanExtra("crash_recovery", false))) {
                return alarm;
            }
        }
        return null;
    }

    /** The stale check's relaunch: a RELAUNCH_UI alarm due within 3 s (a heartbeat's is 45 s out). */
    private boolean relaunchScheduled() {
        ShadowAlarmManager.ScheduledAlarm relaunch = alarm(RELAUNCH_UI);
        return relaunch != null && relaunch.getTriggerAtMs() - SystemClock.elapsedRealtime() <= 3_000;
    }

    private SharedPreferences heartbeats() {
        return app.getSharedPreferences("app_watchdog_heartbeat", Context.MODE_PRIVATE);
    }

    /** An activated player with the watchdog flag on, exits forbidden, and a heartbeat this old. */
    private void activatedWithTheWatchdogOn(long heartbeatAgeMs) {
        forbidExit();
        ShadowSettings.setCanDrawOverlays(true);
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        app.getPlayerPreferences().saveFeatureFlags(Collections.singletonMap("WatchdogServiceEnabled", "true"));
        // commit writes synchronously, so the heartbeat age is in place before the service reads
        // it.
        heartbeats().edit().putLong("last_heartbeat_ms", System.currentTimeMillis() - heartbeatAgeMs).commit();
    }

    @Test
    public void viewerHeartbeatIsWrittenAndMovesTheRelaunchAlarm() throws Exception {
        WatchdogHeartbeat.startHeartbeat(app);
        await("the heartbeat", 10, () -> heartbeats().contains("last_heartbeat_ms"));
        await("the relaunch alarm", 10, () -> alarm(RELAUNCH_UI) != null);
        // The alarm is 45 s out minus the time spent in the awaits, hence the window from 40 s to
        // 45 s.
        long ahead = alarm(RELAUNCH_UI).getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("45 s ahead: " + ahead, ahead > 40_000 && ahead <= 45_000);
    }

    @Test
    public void bootStartsThePlayerWithItsCheckAlarmOnlyWhenAutostartIsOn() throws Exception {
        String key = app.getPlayerPreferences().keyAutostartOnBoot;
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Autostart off: the boot broadcast must start no activity and set no CHECK alarm.
        app.getPlayerPreferences().preferences.edit().putBoolean(key, false).commit();
        new com.mellelio.androidplayer.BootUpReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(alarm(CHECK));

        app.getPlayerPreferences().preferences.edit().putBoolean(key, true).commit();
        new com.mellelio.androidplayer.BootUpReceiver().onReceive(app, boot);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        long delay = alarm(CHECK).getTriggerAtMs() - SystemClock.elapsedRealtime();
        // The CHECK alarm is at most 15 s out. The lower bound allows for time passed since the
        // receiver ran.
        assertTrue(delay > 10_000 && delay <= 15_000);
    }

    @Test
    public void packageReplacedBringsThePlayerBack() {
        new com.mellelio.androidplayer.updates.ReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staleHeartbeatSchedulesTheRelaunchWhoseAlarmBringsMainActivityBack() throws Exception {
        activatedWithTheWatchdogOn(0);
        // Only create() is called, so watchdogStartMs can be set before the first check runs.
        ServiceController<AppWatchdogService> service = Robolectric.buildService(AppWatchdogService.class).create();
        java.util.List<kotlinx.coroutines.Job> checkers = new java.util.ArrayList<>();
        try {
            // A fresh heartbeat and a fresh start time: this check must find the UI alive.
            service.get().watchdogStartMs = System.currentTimeMillis();
            service.withIntent(new Intent(CHECK)).startCommand(0, 1);
            checkers.add(service.get().restartJob);
            // Gives the check's coroutine real time to run before asserting that it scheduled
            // nothing.
            Thread.sleep(500);
            assertFalse("a fresh heartbeat leaves the UI alone", relaunchScheduled());
            assertNull(shadowOf(app).getNextStartedActivity());

            heartbeats().edit().putLong("last_heartbeat_ms", System.currentTimeMillis() - 60_000).commit();
            // Both the heartbeat and the start time are 60 s old, so the heartbeat counts as
            // stale.
            service.get().watchdogStartMs = System.currentTimeMillis() - 60_000;
            service.withIntent(new Intent(CHECK)).startCommand(0, 2);
            checkers.add(service.get().restartJob);
            // The service's own check may take the pending flag at once; the alarm stays.
            await("the relaunch alarm", 30, this::relaunchScheduled);

            Intent fired = shadowOf(alarm(RELAUNCH_UI).operation).getSavedIntent();
            // The alarm's intent is delivered by hand. The receiver's service start is looked up
            // below.
            new WatchdogServiceRestarterReceiver().onReceive(app, fired);
            Intent restart = shadowOf(app).getNextStartedService();
            // Skips service starts queued earlier until the RELAUNCH_UI one.
            while (restart != null && !RELAUNCH_UI.equals(restart.getAction())) {
                restart = shadowOf(app).getNextStartedService();
            }
            service.withIntent(restart).startCommand(0, 3);
            checkers.add(service.get().restartJob);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // A stale check still running would end the test JVM once exits are allowed again.
            service.destroy();
            // A null job counts as finished.
            await("the stale checks' end", 30, () -> checkers.stream().allMatch(job -> job == null || job.isCompleted()));
        }
    }

    @Test
    public void theRelaunchAlarmInANewProcessBringsMainActivityBack() throws Exception {
        activatedWithTheWatchdogOn(60_000);
        // What the stale check left before it ended the process; the new service has no start time.
        app.getSharedPreferences("app_watchdog_relaunch", Context.MODE_PRIVATE).edit().putBoolean("pending_ui_relaunch", true).commit();
        // Built straight from RELAUNCH_UI with watchdogStartMs never set, as in a new process.
        ServiceController<AppWatchdogService> service = Robolectric.buildService(AppWatchdogService.class, new Intent(RELAUNCH_UI)).create().startCommand(0, 1);
        kotlinx.coroutines.Job checker = service.get().restartJob;
        // The service is destroyed first, and the check still has to finish on its own and start
        // MainActivity.
        service.destroy();
        await("the check's end", 30, checker::isCompleted);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionSetsTheCrashRecoveryAlarm() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        forbidExit();
        try {
            // Called directly on the test thread, so the exit can be caught here.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expectedExit) {
            // the handler ends the process after scheduling
        }
        ShadowAlarmManager.ScheduledAlarm crash = alarm("crash");
        long delay = crash.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // The crash alarm is 3 s out minus the time already passed.
        assertTrue(delay > 2_000 && delay <= 3_000);
        assertEquals(MainActivity.class.getName(), shadowOf(crash.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void stopWatchdogBroadcastStopsTheService() {
        new com.mellelio.androidplayer.events.ExternalBroadcastReceiver().onReceive(app,
                new Intent("com.mellelio.androidplayer.STOP_WATCHDOG_SERVICE"));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.mellelio.androidplayer.watchdog.action.STOP", stop.getAction());
        ServiceController<AppWatchdogService> service = Robolectric.buildService(AppWatchdogService.class, stop).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // With the feature flag off, a started service stops itself too, and neither asks for a restart.
        ServiceController<AppWatchdogService> disabled = Robolectric.buildService(AppWatchdogService.class, new Intent(CHECK)).create().startCommand(0, 1);
        assertTrue(shadowOf(disabled.get()).isStoppedBySelf());
        disabled.destroy();
        // Neither stop may send a broadcast to the restarter receiver.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(new android.content.ComponentName(app, WatchdogServiceRestarterReceiver.class).equals(sent.getComponent()));
        }
    }
}
