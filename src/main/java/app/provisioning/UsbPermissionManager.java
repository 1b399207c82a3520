package app.provisioning;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mellelio.androidplayer.ViewerActivity;

import app.core.ActivityHolder;
import app.update.ActionCallback;
import app.tasks.DispatchRunnable;

import java.util.ArrayList;
import java.util.Arrays;

import me.jahnen.libaums.core.UsbMassStorageDevice;

import player.update.MultiReceiver;

/**
 * Provisions the display from a USB stick: asks for the permission of each attached mass-storage
 * device in turn (answered by the USB_PERMISSION broadcast, MultiReceiver kind 4), reads
 * mellelio.ini from the stick's root on the background executor, and hands the viewer either the
 * provisioning data (BulkActivationActivity) or the failure (the error dialog).
 */
public final class UsbPermissionManager {
    public static final String ACTION_USB_PERMISSION = "com.mellelio.androidplayer.USB_PERMISSION";

    public final ViewerActivity activity;
    public final Context context;
    public final UsbManager usbManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Devices still to try, the current one first.
     */
    public final ArrayList devices = new ArrayList();
    public final ActivityHolder activityHolder;
    public final MultiReceiver permissionReceiver = new MultiReceiver(4, this);
    /**
     * Set once the result has been handed on; permission broadcasts and queued device work that
     * come later are ignored.
     */
    public boolean resultDelivered;
    /**
     * The failure shown when no stick gives provisioning data: 1 no readable mellelio.ini, 2 no
     * USB stick, 3 permission denied (the latest one met).
     */
    public int failureCode = 2;

    public UsbPermissionManager(ViewerActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.activityHolder = new ActivityHolder(activity);
    }

    public final void requestPermission() {
        activity.usbPermissionManager = this;
        activity.usbActivationActive = true;
        // The device list is taken once here, so a stick attached afterwards is not asked for.
        devices.addAll(Arrays.asList(UsbMassStorageDevice.getMassStorageDevices(context)));
        IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
        // From API 33 a runtime receiver must say whether it is exported. The answer comes through
        // this app's own PendingIntent, so the receiver need not be.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, permissionFilter);
        }
        requestNextPermission();
    }

    /**
     * Reads the first device left when its permission is already granted, or asks for it; with no
     * device left the failure is handed on.
     */
    public final void requestNextPermission() {
        // With no stick at all failureCode is still 2. After sticks were tried, it is the last
        // failure met.
        if (devices.isEmpty()) {
            finish();
            // finish runs before the post, so broadcasts that arrive while the result waits in the
            // queue are ignored.
            handler.post(new DispatchRunnable(new ActivationResultHandler(this, failureCode, 1), activityHolder));
            return;
        }
        // Only the head of the list is looked at, so a device that is done must leave the list
        // before this runs again.
        UsbMassStorageDevice device = (UsbMassStorageDevice) devices.get(0);
        if (usbManager.hasPermission(device.getUsbDevice())) {
            handleDevice(device);
            return;
        }
        // The system fills in the device and the grant, so the intent must stay mutable; the
        // package keeps it explicit.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // FLAG_MUTABLE exists from API 31, where a mutability flag is required. Before that, 0
        // leaves the PendingIntent mutable.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        usbManager.requestPermission(device.getUsbDevice(), PendingIntent.getBroadcast(context, 0, intent, flags));
    }

    public final void handleDevice(UsbMassStorageDevice device) {
        // Posted rather than run in place, so a device that is already granted is handled after
        // requestPermission has returned.
        handler.post(new UsbDeviceTask(this, device, 0));
    }

    /** Hands the provisioning data read from a stick on. */
    public final void deliver(ProvisioningData data) {
        // As on the failure path, resultDelivered is set before the hand-over is queued.
        finish();
        handler.post(new DispatchRunnable(new ActionCallback(this, data, 2), activityHolder));
    }

    public final void finish() {
        resultDelivered = true;
        // finish must run at most once per manager: unregistering the same receiver a second time
        // throws IllegalArgumentException.
        context.unregisterReceiver(permissionReceiver);
    }
}
