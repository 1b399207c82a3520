package app.navigation;

import androidx.activity.OnBackPressedCallback;

import app.provisioning.ActivationSupplier;

import com.mellelio.androidplayer.activation.ActivationActivity;

/**
 * Back on the activation screen leaves it unactivated: RESULT_CANCELED and finish
 * (ActivationSupplier kind 1).
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final ActivationActivity activity;
    public final int kind;

    public BackPressCallback(ActivationActivity activity, int kind) {
        // Enabled from the start, so back is intercepted as soon as the callback is registered.
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        // Always kind 1, whatever kind this callback was created with.
        new ActivationSupplier(this.activity, 1).invoke();
    }
}
