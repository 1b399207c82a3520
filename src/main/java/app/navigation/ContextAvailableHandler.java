package app.navigation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import app.core.ApplicationComponent;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.http.ResponseParser;
import app.viewer.EventBus;

import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.activation.ActivationActivity;
import com.mellelio.androidplayer.activation.BulkActivationActivity;

import naming.NameProvider;

/**
 * Injects an activation screen's fields from the application graph once its context is
 * available, so they are set before its onCreate reads them: kind 4 ActivationActivity, kind 5
 * BulkActivationActivity.
 */
public final class ContextAvailableHandler implements OnContextAvailableListener {
    public final Object activity;
    public final int kind;

    public ContextAvailableHandler(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // Only kind 4 is matched explicitly. Every other kind, not only 5, is treated as
        // BulkActivationActivity, and an activity of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 4: {
                ActivationActivity activationActivity = (ActivationActivity) this.activity;
                // The flag makes injection run once, even if the context becomes available again.
                if (!activationActivity.injected) {
                    // Set before the lookups, so a lookup that throws is not retried.
                    activationActivity.injected = true;
                    // The application must be PlayerApplication and its component an
                    // ApplicationComponent. Otherwise the casts fail.
                    ApplicationComponent component = (ApplicationComponent) ((PlayerApplication) activationActivity.getApplication()).generatedComponent();
                    activationActivity.playerPreferences = (PlayerPreferences) component.playerPreferences.get();
                    activationActivity.eventBus = (EventBus) component.eventBus.get();
                    activationActivity.logger = (RemoteLogger) component.logger.get();
                }
                return;
            }
            default: {
                BulkActivationActivity bulkActivationActivity = (BulkActivationActivity) this.activity;
                if (!bulkActivationActivity.componentManagerInjected) {
                    bulkActivationActivity.componentManagerInjected = true;
                    ApplicationComponent component = (ApplicationComponent) ((PlayerApplication) bulkActivationActivity.getApplication()).generatedComponent();
                    bulkActivationActivity.responseParser = (ResponseParser) component.responseParser.get();
                    // The name provider is built from the application context, not taken from the
                    // graph.
                    bulkActivationActivity.provider = new NameProvider(bulkActivationActivity.getApplicationContext());
                    bulkActivationActivity.playerPreferences = (PlayerPreferences) component.playerPreferences.get();
                    bulkActivationActivity.logger = (RemoteLogger) component.logger.get();
                }
                return;
            }
        }
    }
}
