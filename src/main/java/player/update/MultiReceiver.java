/*
 * Handles four kinds of broadcast in one receiver, with the constructor's kind deciding both which
 * branch runs and what the shared target must be cast to. Kind 0 follows a package install session
 * for an ApkInstallFileDownloader: it starts the installer's confirmation screen when the session
 * asks for one, and unregisters itself afterwards. Kind 2 reloads an ActivationActivity's start
 * page on a connectivity change. Kind 3 closes a WebPlayerActivity with a result when activation
 * completes or is cancelled. Kind 4 moves a UsbPermissionManager through its device list one
 * permission answer at a time. Any other kind does nothing.
 */
package player.update;

import kotlin.collections.CollectionsKt;

import com.mellelio.androidplayer.activation.ActivationActivity;

import me.jahnen.libaums.core.UsbMassStorageDevice;

import app.update.ApkInstallFileDownloader;

import app.network.ConnectivityUtils;

import app.provisioning.UsbPermissionManager;
import app.provisioning.WebPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;


import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class MultiReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction and never changed, so one instance always takes the same branch.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; it is cast per kind, so a target of the wrong type
     * fails with a ClassCastException only when a broadcast arrives.
     */
    public final Object target;

    public MultiReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // index is reused by the USB branch, first as the read position and then as the write
        // position of the list compaction; value holds whichever lookup result the branch needs.
        int index = 0;
        Object value = null;
        // kind selects which broadcast this receiver handles and what target is.
        switch (this.kind) {
            case 0:
                // With no intent the status stays null, so neither status test fires, but the
                // receiver is still unregistered below; a missing extra reads as STATUS_FAILURE.
                Integer status = intent != null ? Integer.valueOf(intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE)) : null;
                ApkInstallFileDownloader apkInstallFileDownloader = (ApkInstallFileDownloader) this.target;
                // STATUS_PENDING_USER_ACTION means the installer needs user confirmation; the
                // confirmation activity comes wrapped in EXTRA_INTENT.
                if (status != null && status.intValue() == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                    Context activity = apkInstallFileDownloader.activity;
                    if (confirmIntent != null) {
                        // The confirmation activity starts only when it resolves to an activity
                        // whose package name and class name carry the two prefixes checked below,
                        // compared case-sensitively; anything else is dropped without a log.
                        ComponentName componentName = confirmIntent.resolveActivity(activity.getPackageManager());
                        if (componentName != null) {
                            String packageName = componentName.getPackageName();
                            Intrinsics.checkNotNullExpressionValue(packageName, "componentName.packageName");
                            if (StringsKt.startsWith(packageName, "com.google.android", false)) {
                                String className = componentName.getClassName();
                                Intrinsics.checkNotNullExpressionValue(className, "componentName.className");
                                if (StringsKt.startsWith(className, "com.android", false)) {
                                    activity.startActivity(confirmIntent);
                                }
                            }
                        }
                    } else {
                        Log.e("IntentHandler", "Installer intent is missing required EXTRA_INTENT.");
                    }
                }
                // STATUS_FAILURE_INVALID is checked separately, so a pending status never reaches
                // this log.
                if (status != null && status.intValue() == PackageInstaller.STATUS_FAILURE_INVALID) {
                    apkInstallFileDownloader.reporter.logError("E999999999", "Installation failure with status as: 'PackageInstaller.STATUS_FAILURE_INVALID'", "APK not a valid package for this device, signature/package mismatch for an update, wrong ABI, or a corrupt download.");
                }
                // Every status broadcast reaches this line, pending or final, so this instance
                // handles exactly one callback; if it is not registered on the application
                // context, unregisterReceiver throws IllegalArgumentException.
                apkInstallFileDownloader.activity.getApplicationContext().unregisterReceiver(this);
                return;
            case 2:
                // A null context or intent throws here instead of being ignored.
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Reloads only on a connection other than Wi-Fi (NETWORK_OTHER); other types and
                // other actions leave the page as it is.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && ConnectivityUtils.getNetworkType(context) == ConnectivityUtils.NETWORK_OTHER) {
                    ActivationActivity activationActivity = (ActivationActivity) this.target;
                    activationActivity.loadPage(activationActivity.getStartUrl());
                    return;
                }
                return;
            case 3:
                // A null intent or a null action ends the branch with no effect.
                if (intent != null) {
                    value = intent.getAction();
                }
                if (value != null) {
                    // The hash comparison only narrows the candidates and equals still decides, so
                    // a different action whose hash happens to match is ignored.
                    int actionHash = value.hashCode();
                    WebPlayerActivity webPlayerActivity = (WebPlayerActivity) this.target;
                    if (actionHash != -710189052) {
                        if (actionHash == 1874429984 && ((String) value).equals("com.mellelio.androidplayer.action.ACTIVATION_COMPLETED")) {
                            // Completion returns RESULT_OK to the caller and closes the activity;
                            // the cancelled action below returns RESULT_CANCELED instead, and any
                            // other action leaves the activity open.
                            webPlayerActivity.setResult(Activity.RESULT_OK);
                            webPlayerActivity.finish();
                            return;
                        }
                        return;
                    }
                    if (((String) value).equals("com.mellelio.androidplayer.action.ACTIVATION_CANCELED")) {
                        webPlayerActivity.setResult(Activity.RESULT_CANCELED);
                        webPlayerActivity.finish();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Broadcasts with any other action are ignored, so this branch reacts only to the
                // permission answer.
                if (Intrinsics.areEqual(intent.getAction(), "com.mellelio.androidplayer.USB_PERMISSION")) {
                    UsbPermissionManager usbPermissionManager = (UsbPermissionManager) this.target;
                    // resultDelivered is set once the manager has handed its result on
                    // (finish); a permission broadcast after that is ignored.
                    if (usbPermissionManager.resultDelivered) {
                        return;
                    }
                    UsbDevice usbDevice;
                    // From API 33 the device extra is read through the typed getParcelableExtra; older
                    // releases use the untyped getParcelableExtra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
                    } else {
                        usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    }
                    UsbManager usbManager = usbPermissionManager.usbManager;
                    // Without the device extra the answer can't be tied to a device, so the first
                    // list entry that already has permission is handled; if none has permission,
                    // the manager moves on to its next request.
                    if (usbDevice == null) {
                        Iterator it = usbPermissionManager.devices.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                value = null;
                                break;
                            }
                            Object next = it.next();
                            if (usbManager.hasPermission(((UsbMassStorageDevice) next).getUsbDevice())) {
                                value = next;
                                break;
                            }
                        }
                        UsbMassStorageDevice permittedDevice = (UsbMassStorageDevice) value;
                        if (permittedDevice != null) {
                            usbPermissionManager.handleDevice(permittedDevice);
                            return;
                        } else {
                            usbPermissionManager.requestNextPermission();
                            return;
                        }
                    }
                    // On a grant, the list entry with the same device id is handled; if the
                    // granted device is not in the list, the manager asks for the next permission
                    // instead.
                    if (usbManager.hasPermission(usbDevice)) {
                        usbDevice.getDeviceName();
                        Iterator byIdIterator = usbPermissionManager.devices.iterator();
                        while (true) {
                            if (!byIdIterator.hasNext()) {
                                value = null;
                                break;
                            }
                            Object candidate = byIdIterator.next();
                            // Entries are matched by device id, so the UsbDevice from the
                            // broadcast matches its entry even when it is not the same object.
                            if (((UsbMassStorageDevice) candidate).getUsbDevice().getDeviceId() == usbDevice.getDeviceId()) {
                                value = candidate;
                                break;
                            }
                        }
                        UsbMassStorageDevice matchingDevice = (UsbMassStorageDevice) value;
                        if (matchingDevice != null) {
                            usbPermissionManager.handleDevice(matchingDevice);
                            return;
                        } else {
                            usbPermissionManager.requestNextPermission();
                            return;
                        }
                    }
                    usbDevice.getDeviceName();
                    // A denial reaches here: the manager's failure code is set to 3 and the denied
                    // device is removed so it is not asked for again.
                    usbPermissionManager.failureCode = 3;
                    ArrayList devices = usbPermissionManager.devices;
                    Intrinsics.checkNotNullParameter(devices, "<this>");
                    // Drop the denied device from the list, compacting in place.
                    int lastIndex = CollectionsKt.getLastIndex(devices);
                    if (lastIndex >= 0) {
                        // writeIndex is the write position; kept entries shift down, so for ids
                        // [5, 7, 9] with 7 denied the list becomes [5, 9, 9] before trimming, and
                        // index ends as 2.
                        int writeIndex = 0;
                        while (true) {
                            Object element = devices.get(index);
                            UsbMassStorageDevice entry = (UsbMassStorageDevice) element;
                            Intrinsics.checkNotNullParameter(entry, "it");
                            // Every entry with the denied id is dropped, not only the first, and
                            // the kept entries stay in their relative order.
                            if (entry.getUsbDevice().getDeviceId() != usbDevice.getDeviceId()) {
                                if (writeIndex != index) {
                                    devices.set(writeIndex, element);
                                }
                                writeIndex++;
                            }
                            if (index == lastIndex) {
                                break;
                            } else {
                                index++;
                            }
                        }
                        // index now counts the kept entries, which is also where the leftover
                        // copies at the tail begin.
                        index = writeIndex;
                    }
                    // Tail slots from the last index down to index are removed one at a time from
                    // the end; in the example above this removes the single leftover 9 and gives
                    // [5, 9]. An empty list skips both loops, because index stays 0 and equals the
                    // size.
                    if (index < devices.size()) {
                        int removeIndex = CollectionsKt.getLastIndex(devices);
                        if (index <= removeIndex) {
                            while (true) {
                                devices.remove(removeIndex);
                                if (removeIndex == index) {
                                    break;
                                } else {
                                    removeIndex--;
                                }
                            }
                        }
                    }
                    // This is called whether or not anything was removed, so a denied device that
                    // is not in the list still advances the manager.
                    usbPermissionManager.requestNextPermission();
                    return;
                }
                return;
        }
    }
}
