/*
 * Performs one of two UI actions on a viewer or activation activity, picked by kind. Kind 2 closes
 * the viewer's progress dialog, shows an alert whose title and message match the USB failure code
 * in value, and clears the viewer's USB activation state. Any other kind polls connectivity. When
 * online it restarts activation, and when offline it reposts a fresh runnable with value one lower
 * every 2.5 s. Once value reaches 0, the loader page shows an error and a retry is scheduled.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.mellelio.androidplayer.R;
import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.activation.BulkActivationActivity;

import app.core.DismissClickListener;
import app.util.ErrorReporter;

/**
 * Runnable whose kind picks the branch; value is an int whose meaning depends on kind, and any
 * kind other than 2 falls to the retry branch (the app posts it with kind 3).
 */
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public UiActionRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ViewerActivity viewerActivity = (ViewerActivity) this.target;
                int failure = this.value;
                ErrorReporter.checkEnumNotNull(failure, "$failure");
                // A viewer that is no longer alive only has its USB state cleared; no dialog is
                // dismissed or shown.
                if (!viewerActivity.isAlive()) {
                    viewerActivity.usbPermissionManager = null;
                    viewerActivity.usbActivationActive = false;
                    return;
                }
                viewerActivity.getLocalClassName();
                Dialog dialog = viewerActivity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                viewerActivity.progressDialog = null;
                if (viewerActivity.isAlive()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(viewerActivity);
                    // title and message resources depend on the failure kind (1 no readable
                    // mellelio.ini, 2 no USB stick, 3 permission denied)
                    int titleKind = failure - 1;
                    int titleResId;
                    if (titleKind == 0) {
                        titleResId = R.string.usb_failure_title_file;
                    } else if (titleKind == 1) {
                        titleResId = R.string.usb_failure_title_device;
                    } else if (titleKind == 2) {
                        titleResId = R.string.usb_failure_title_permission;
                    } else {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    String title = viewerActivity.getString(titleResId);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "context.getString(titleResId())");
                    builder.setTitle(title);
                    // The same offset is applied as for the title, so title and message always
                    // come from the same failure code, e.g. failure 3 gives the permission title
                    // and the permission message.
                    int messageKind = failure - 1;
                    int messageResId;
                    if (messageKind == 0) {
                        messageResId = R.string.usb_failure_message_file;
                    } else if (messageKind == 1) {
                        messageResId = R.string.usb_failure_message_device;
                    } else if (messageKind == 2) {
                        messageResId = R.string.usb_failure_message_permission;
                    } else {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    String message = viewerActivity.getString(messageResId);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "context.getString(messageResId())");
                    builder.setMessage(message);
                    DismissClickListener dismissClickListener = new DismissClickListener();
                    builder.setPositiveButton(R.string.ok, dismissClickListener);
                    // A cancelable dialog can also be closed with the back key, not only with the
                    // OK button.
                    builder.setCancelable(true);
                    builder.create().show();
                }
                // The USB permission manager and activation flag are reset whether or not the
                // alert was shown.
                viewerActivity.usbPermissionManager = null;
                viewerActivity.usbActivationActive = false;
                return;
            default:
                BulkActivationActivity bulkActivationActivity = (BulkActivationActivity) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bulkActivationActivity, "this$0");
                // When the device is online, the retry counter is reset and the loader page reloads
                // before the display is registered.
                if (app.network.ConnectivityUtils.isOnline(bulkActivationActivity)) {
                    bulkActivationActivity.getRetryHelper().reset();
                    bulkActivationActivity.loadPage(bulkActivationActivity.buildLoaderUrl());
                    BulkActivationActivity.registerDisplay(bulkActivationActivity);
                    return;
                }
                // checks connectivity again every 2.5 s while attempts remain
                int attemptsLeft = this.value;
                if (attemptsLeft <= 0) {
                    bulkActivationActivity.loadPage(bulkActivationActivity.buildLoaderUrl() + "&error=Network connectivity check failed");
                    bulkActivationActivity.scheduleRetry();
                    return;
                }
                // Kind 3 sends the reposted runnable back into this default branch, and posting on
                // the main looper keeps each later check and page load on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new UiActionRunnable(bulkActivationActivity, attemptsLeft - 1, 3), 2500);
                return;
        }
    }
}
