/*
 * Provides values the activation screen asks for, chosen by a mode fixed at construction. Mode 0
 * builds a player event receiver from the activity's event bus and logger. Modes 2 to 4 and above
 * return the default ViewModel factory, the ViewModel store and the default creation extras, which
 * are the pieces a ViewModel lookup needs.
 */
package app.provisioning;

import android.app.Activity;

import com.mellelio.androidplayer.activation.ActivationActivity;

import app.receiver.PlayerEventReceiver;
import app.viewer.EventBus;

/**
 * Supplies objects used by ActivationActivity; mode 1 cancels the activity instead.
 */
public final class ActivationSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final ActivationActivity activity;

    public ActivationSupplier(ActivationActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Modes 0, 2, 3 and any higher value return an object for the activity. Mode 1 instead
        // ends the activity with RESULT_CANCELED and returns the completion value.
        switch (mode) {
            case 0: {
                ActivationActivity self = this.activity;
                EventBus eventBus = self.eventBus;
                // eventBus is a late-initialized property, so reading it before it is set throws
                // UninitializedPropertyAccessException instead of passing null on; the throw null
                // only satisfies the compiler.
                if (eventBus == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("eventBus");
                    throw null;
                } else {
                    // Each call creates a new receiver, so a caller that needs one shared instance
                    // must keep the result.
                    return new PlayerEventReceiver(eventBus, self.getLogger());
                }
            }
            case 1: {
                Activity thisActivity = this.activity;
                thisActivity.setResult(Activity.RESULT_CANCELED);
                thisActivity.finish();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                return this.activity.getDefaultViewModelProviderFactory();
            }
            case 3: {
                return this.activity.getViewModelStore();
            }
            default: {
                return this.activity.getDefaultViewModelCreationExtras();
            }
        }
    }
}
