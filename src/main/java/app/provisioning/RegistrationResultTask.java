package app.provisioning;

import android.os.Handler;
import android.os.Looper;

import app.error.ErrorReporter;
import app.http.DisplayIdResult;
import app.http.Failure;
import app.http.Success;
import app.tasks.DispatchRunnable;

import com.mellelio.androidplayer.activation.BulkActivationActivity;

/**
 * The claim registration's answer, on the main thread. The new display id is stored for the
 * environment (preferences, Settings.Global and the display-id provider) and the activation ends
 * (DispatchRunnable 11). A failure shows on the loader page and the registration is sent again
 * 5 s later while retries are left; after that the activation is canceled (scheduleRetry).
 */
public final class RegistrationResultTask implements Runnable {
    public final DisplayIdResult result;
    public final BulkActivationActivity activity;
    public final int environment;

    public RegistrationResultTask(DisplayIdResult result, BulkActivationActivity activity, int environment) {
        this.result = result;
        this.activity = activity;
        this.environment = environment;
    }

    @Override
    public final void run() {
        BulkActivationActivity self = this.activity;
        // Both the success dispatch and the 5 s resend go through the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        if (result instanceof Success) {
            String displayId = ((Success) result).data;
            self.playerPreferences.saveDisplayId(environment, displayId);
            self.getLogger().logImportant("BulkActivation - Display registered through the USB claim id", "displayId: '" + displayId + "'");
            handler.post(new DispatchRunnable(self, 11, "ADVANCED"));
            return;
        }
        String message = ((Failure) result).message;
        self.getLogger().logError("E999999999", "BulkActivation - Claim registration failed", message);
        // The error shows on the loader page before any resend, so each failed attempt is visible.
        self.loadPage(ErrorReporter.appendParam(self.buildLoaderUrl(), "error", message));
        // With MAX_RETRIES 3 there are at most three resends unless the counter is reset: four
        // attempts in all, each 5 s after the previous failure.
        if (self.getRetryHelper().take()) {
            handler.postDelayed(new ActivationTask(self, 2), 5000L);
            return;
        }
        // Retries are spent: scheduleRetry cancels the activation.
        self.scheduleRetry();
    }
}
