/*
 * Handles results for the bulk activation screen by mode: mode 0 reacts to whether the network
 * connection succeeded, and any other mode receives scanned SSIDs and only checks them for null.
 */
package app.provisioning;

import com.mellelio.androidplayer.activation.BulkActivationActivity;

/**
 * Callback for BulkActivationActivity.
 */
public final class BulkActivationCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final BulkActivationActivity activity;

    public BulkActivationCallback(BulkActivationActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit completed = kotlin.Unit.INSTANCE;
        BulkActivationActivity self = this.activity;
        switch (this.mode) {
            case 0:
                // Result of the network connection attempt
                if ((Boolean) obj) {
                    self.getLocalClassName();
                    self.getLogger().flushIfDue();
                    self.loadPage(self.buildLoaderUrl());
                    self.checkClaimAndWait();
                } else {
                    self.getLocalClassName();
                    self.loadPage("file:///android_asset/network-failure.html");
                }
                return completed;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "ssids");
                self.getLocalClassName();
                return completed;
        }
    }
}
