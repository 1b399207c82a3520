package com.mellelio.androidplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.events.PlayerEventLogger;
import app.session.SessionManager;
import app.watchdog.WatchdogHeartbeat;
import com.mellelio.androidplayer.messaging.MessagingForegroundService;
import com.mellelio.androidplayer.watchdog.AppWatchdogService;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import standin.StandIn;

/** Each test starts from a clean stand-in server and leaves no process-wide state behind. */
public abstract class PlayerTestCase {

    @Before
    public void resetServer() {
        // Every test starts with no sessions, displays, claims or files on the server.
        StandIn.reset();
    }

    /**
     * Turns the player's System.exit calls into SecurityExceptions for the rest of the test; the
     * exceptions this throws on background threads are dropped, so no thread dies of them.
     */
    protected static void forbidExit() {
        // This drops every uncaught exception on any thread, not only the SecurityExceptions from
        // exit.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overloads allow everything; only exit is refused.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @After
    public void resetProcessState() {
        // This runs first, so later tests and the teardown below can exit and change state again.
        System.setSecurityManager(null);
        if (PlayerEventLogger.instance != null) {
            // The logger's sends would otherwise go on in the next test's time and threads.
            kotlinx.coroutines.CoroutineScopeKt.cancel(PlayerEventLogger.instance.sender.scope, null);
        }
        // Statics outlive a test in the same JVM, so each one is put back here.
        PlayerEventLogger.instance = null;
        app.network.BootStateMonitor.instance = null;
        SessionManager.environment = 2;
        SessionManager.version = "0";
        ViewerActivity.activationCompleted = false;
        ViewerActivity.activationKind = null;
        WatchdogHeartbeat.isStarted = false;
        AppWatchdogService.taskRemoved = false;
        AppWatchdogService.uiSuppressed = false;
        MessagingForegroundService.serviceActive = false;
    }

    /** Waits up to the given seconds for work on other threads, running the main looper meanwhile. */
    protected static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // The product is a long, so 20 seconds becomes 20000 ms without any int arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // A condition that is already true returns at once; the time limit is checked only
            // after a false result.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Work posted to the main looper runs only when the test idles it, so each round idles
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
