package app.provisioning;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mellelio.androidplayer.activation.BulkActivationActivity;

import app.tasks.UiActionRunnable;

/**
 * Continues bulk activation after the timezone step, sends the registration again, or broadcasts
 * that activation was canceled.
 */
public final class ActivationTask implements Runnable {
    public final int mode;
    public final BulkActivationActivity activity;

    public ActivationTask(BulkActivationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BulkActivationActivity self = this.activity;
        // Mode 0 continues after the timezone attempt, mode 2 registers again. Any other mode
        // cancels the activation.
        switch (mode) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                ActivationFlags claimState = self.claimState;
                // If the timezone failed, the loader page shows the error and a retry is
                // scheduled. Registration is not attempted in that case.
                if (claimState.timezoneSet) {
                    self.loadPage(self.buildLoaderUrl());
                    ProvisioningData data = self.provisioningData;
                    // Provisioning data must be set before this step runs; otherwise this throws.
                    if (data == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("provisioningData");
                        throw null;
                    }
                    // An empty SSID means no Wi-Fi is configured, so a UI action is posted to the
                    // main thread after 2.5 s instead of registering immediately.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(data.wifiSsid, "")) {
                        BulkActivationActivity.registerDisplay(self);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new UiActionRunnable(self, 4, 3), 2500L);
                    }
                } else {
                    self.loadPage(self.buildLoaderUrl() + "&error=Cannot set timezone");
                    self.scheduleRetry();
                }
                return;
            case 2:
                // A failed claim registration is sent again.
                BulkActivationActivity.registerDisplay(self);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                Intent intent = new Intent("com.mellelio.androidplayer.action.ACTIVATION_CANCELED");
                // FLAG_INCLUDE_STOPPED_PACKAGES together with setPackage limits delivery to this
                // app even if it is stopped.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setPackage(self.getPackageName());
                self.getApplicationContext().sendBroadcast(intent);
                self.finish();
        }
    }
}
