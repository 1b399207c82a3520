/*
 * Dispatches USB provisioning callbacks by mode, carrying an int code fixed at construction. Mode
 * 0 receives a display id result and posts a RegistrationResultTask for the bulk activation
 * activity onto the main looper. Any other mode receives an activity holder and runs a
 * UiActionRunnable with the same code on that activity's UI thread. Both return Unit.
 */
package app.provisioning;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mellelio.androidplayer.activation.BulkActivationActivity;

import app.core.ActivityHolder;
import app.http.DisplayIdResult;
import app.util.ErrorReporter;
import app.tasks.UiActionRunnable;

/**
 * Handles USB provisioning events and USB open failures.
 */
public final class ActivationResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final Object target;
    public final int code;

    public ActivationResultHandler(Object target, int code, int mode) {
        super(1);
        this.mode = mode;
        this.target = target;
        this.code = code;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit completed = kotlin.Unit.INSTANCE;
        // target is cast only in mode 0, where it must be a BulkActivationActivity; the other mode
        // does not use it.
        int code = this.code;
        Object self = this.target;
        switch (this.mode) {
            case 0: {
                DisplayIdResult event = (DisplayIdResult) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "it");
                BulkActivationActivity activity = (BulkActivationActivity) self;
                Looper mainLooper = Looper.getMainLooper();
                // Posting through a Handler on the main looper makes the result task run on the
                // main thread, whichever thread invokes this lambda.
                new Handler(mainLooper).post(new RegistrationResultTask(event, activity, code));
                return completed;
            }
            default: {
                ActivityHolder holder = (ActivityHolder) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "cb");
                ErrorReporter.checkEnumNotNull(code, "failure");
                Activity activity = holder.activity;
                activity.runOnUiThread(new UiActionRunnable(activity, code, 2));
                return completed;
            }
        }
    }
}
