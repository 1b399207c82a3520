package app.cec;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import app.core.RemoteLogger;

/** Wakes the device's own screen, for the CEC "on" command and the player's wake-ups. */
public final class ResponseHandler {
    private static final long WAKE_MS = 10000L;
    public final Activity activity;
    public final RemoteLogger logger;

    public ResponseHandler(Activity activity, RemoteLogger logger) {
        this.activity = activity;
        this.logger = logger;
    }

    /** Turns the screen on for a moment; the wake lock is let go again after 10 s. */
    @SuppressWarnings("deprecation")
    public void activateScreen() {
        PowerManager powerManager = activity.getSystemService(PowerManager.class);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. A bright wake lock
        // alone would only keep a screen on that is already on.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "mellelio:activateScreen");
        // The timeout releases the lock after 10 s even if the posted task never runs.
        wakeLock.acquire(WAKE_MS);
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(0, wakeLock), WAKE_MS);
    }
}
