package com.mellelio.androidplayer.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import com.mellelio.androidplayer.session.featuretoggle.FeatureFlagFetchWorker;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagTest extends PlayerTestCase {

    /**
     * Counts alarms whose PendingIntent has request code 1003. The test expects none after an
     * unchanged fetch and one after a change.
     */
    private static long crashRecoveryAlarms(PlayerApplication app) {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getRequestCode() == 1003).count();
    }

    /** One run of the worker, made by the app's WorkerFactory as WorkManager makes it. */
    private static ListenableWorker.Result runWorker(PlayerApplication app) {
        FeatureFlagFetchWorker worker = (FeatureFlagFetchWorker) app.getWorkManagerConfiguration().getWorkerFactory()
                .createWorker(app, FeatureFlagFetchWorker.class.getName(), new WorkerParameters(UUID.randomUUID(), 0));
        return worker.doWork();
    }

    @Test
    public void aChangedFlagSchedulesTheRestartAndAnUnchangedOneDoesNot() {
        PlayerApplication app = (PlayerApplication) RuntimeEnvironment.getApplication();
        forbidExit();
        // The stored string "false" matches the file's boolean false, so the first run counts as
        // unchanged and schedules nothing.
        app.getPlayerPreferences().saveFeatureFlags(Collections.singletonMap("WatchdogServiceEnabled", "false"));
        StandIn.putFile("vendor-player-config/feature-flags.json",
                "{\"apk-manual\": {\"WatchdogServiceEnabled\": false}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(runWorker(app) instanceof ListenableWorker.Result.Success);
        assertEquals(0, crashRecoveryAlarms(app));

        StandIn.putFile("vendor-player-config/feature-flags.json",
                "{\"apk-manual\": {\"WatchdogServiceEnabled\": true}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(runWorker(app) instanceof ListenableWorker.Result.Success);
        // The fetched boolean is stored as the string "true".
        assertEquals("true", app.getPlayerPreferences().getFeatureFlags().get("WatchdogServiceEnabled"));
        assertEquals(1, crashRecoveryAlarms(app));
        // With exits forbidden, the exit that follows a changed flag shows up as a
        // SecurityException once the looper reaches the 1 s mark.
        assertThrows("the process ends a second later", SecurityException.class,
                () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        // The next test's app start fetches the flags too: leave it no file.
        StandIn.reset();
    }
}
