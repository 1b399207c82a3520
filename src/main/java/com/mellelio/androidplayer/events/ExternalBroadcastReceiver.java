/*
 * Handles external player commands, dispatching on the intent action. A mass-activation request
 * and a messaging-stop request are checked, then re-broadcast within this package with an
 * internal-forward flag. A watchdog-stop request stops AppWatchdogService directly. Intents that
 * already carry the flag are not forwarded again, so a forwarded copy that reaches this receiver
 * does nothing.
 */
package com.mellelio.androidplayer.events;

import app.receiver.ServiceRestartReceiver;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import com.mellelio.androidplayer.watchdog.AppWatchdogService;

public final class ExternalBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (action != null) {
            // Switches on the string's hashCode, and each case still checks equals because
            // different strings can share a hash. A null action or an unknown action matches
            // nothing.
            switch (action.hashCode()) {
            // --- Case 1: REMOTE_MASS_ACTIVATION ---
                case -715278238:
                    // A flagged intent is a copy this receiver already forwarded, so it falls
                    // through without re-sending.
                    if (action.equals("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION")
                            && !intent.getBooleanExtra("com.mellelio.androidplayer.EXTRA_INTERNAL_FORWARD", false)) {
                        // 1) Read extras (null-safe)
                        String claimId = intent.getStringExtra("claimId");
                        // Null extras become "" so the blank test treats missing and empty the
                        // same.
                        if (claimId == null) claimId = "";
                        String displayId = intent.getStringExtra("displayId");
                        if (displayId == null) displayId = "";
                        // 2) Reject if BOTH are blank
                        boolean bothBlank = StringsKt.isBlank(claimId)
                                && StringsKt.isBlank(displayId);
                        // Whitespace counts as blank: claimId "  " with displayId "" is rejected,
                        // while claimId "" with displayId "D1" is forwarded.
                        if (bothBlank) {
                            Log.e("ExternalBroadcastReceiver", "REMOTE_MASS_ACTIVATION rejected: both claimId and displayId are empty or blank; not forwarding");
                            return;
                        }
                        // 3) Look up the calling app (the manifest lets only apps signed as this
                        // one, holding SEND_PLAYER_COMMANDS, send here)
                        int callingUid = Binder.getCallingUid();
                        // Resolve the caller's package name
                        String packageName = context.getPackageManager().getNameForUid(callingUid);
                        StringsKt.take(claimId, 8);
                        StringsKt.take(displayId, 8);
                        // 4) Forward internally within this package
                        Intent forward = new Intent("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION");
                        forward.putExtra("claimId", claimId);
                        forward.putExtra("displayId", displayId);
                        forward.putExtra("com.mellelio.androidplayer.EXTRA_INTERNAL_FORWARD", true);
                        forward.setPackage(context.getPackageName()); // keep it explicit
                        context.sendBroadcast(forward);
                        // NOTE: No watchdog invocation here.
                    }
                    break;

                // --- Case 2: STOP_MESSAGING_SERVICE ---
                case -126097321:
                    if (action.equals("com.mellelio.androidplayer.STOP_MESSAGING_SERVICE")) {
                        if (!intent.getBooleanExtra("com.mellelio.androidplayer.EXTRA_INTERNAL_FORWARD", false)) {
                            // areEqual accepts null, so a missing confirm extra is rejected like a
                            // wrong value.
                            if (!Intrinsics.areEqual(intent.getStringExtra("confirm"), "stop_messaging_service")) {
                                Log.e("ExternalBroadcastReceiver", "STOP_MESSAGING_SERVICE rejected: confirm extra must be 'stop_messaging_service'");
                                return;
                            }
                            int uid = Binder.getCallingUid();
                            // Get package name from PackageManager
                            String packageName = context.getPackageManager().getNameForUid(uid);
                            Intent forward = new Intent("com.mellelio.androidplayer.STOP_MESSAGING_SERVICE");
                            forward.putExtra("confirm", "stop_messaging_service");
                            forward.putExtra("com.mellelio.androidplayer.EXTRA_INTERNAL_FORWARD", true);
                            forward.setPackage(context.getPackageName());
                            // Ordered delivery with a new ServiceRestartReceiver as the final
                            // result receiver, no required permission and initial result code 0.
                            context.sendOrderedBroadcast(forward, null, new ServiceRestartReceiver(), null, 0, null, null);
                        }
                        // NOTE: No watchdog invocation here.
                    }
                    break;

                // --- Case 3: STOP_WATCHDOG_SERVICE ---
                case -1621253466:
                    // Unlike the messaging stop, this branch needs no confirm extra and ignores
                    // the forward flag.
                    if (action.equals("com.mellelio.androidplayer.STOP_WATCHDOG_SERVICE")) {
                        int uid = Binder.getCallingUid();
                        // Get package name from PackageManager
                        PackageManager pm = context.getPackageManager();
                        String packageName = pm.getNameForUid(uid);
                        // The application context is passed rather than the receiver's context.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                        AppWatchdogService.stop(applicationContext);
                    }
                    break;
            }
        }
    }
}
