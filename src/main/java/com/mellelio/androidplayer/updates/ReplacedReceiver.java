package com.mellelio.androidplayer.updates;

import app.network.ConnectivityUtils;
import app.watchdog.WatchdogAlarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellelio.androidplayer.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Handles the package-replaced broadcast and brings the player back up. */
public final class ReplacedReceiver extends BroadcastReceiver {
    private static final String TAG = "ReplacedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            String action = intent != null ? intent.getAction() : null;
            // Only the self-update broadcast is handled; any other action falls through without
            // starting anything.
            if (Intrinsics.areEqual(action, "android.intent.action.MY_PACKAGE_REPLACED")) {
                new JSONObject()
                        .put("event", "PackageReplaced")
                        .put("updateMode", "apk-manual")
                        .put("timestamp", System.currentTimeMillis())
                        .toString();
                final Context appContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
                // Runs before either relaunch path, so it happens whichever way the player comes
                // back.
                ConnectivityUtils.onPackageReplaced(appContext);
                if (StringsKt.startsWith("apk-manual", "apk", false)) {
                    try {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a receiver context;
                        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mainIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to launch MainActivity: " + e.getMessage(), e);
                    }
                } else {
                    // When the mode check fails, the player returns through the watchdog alarm
                    // rather than a direct launch.
                    WatchdogAlarms.scheduleWatchdogAlarmDefault(appContext);
                }
                return;
            }
            new JSONObject()
                    .put("event", "UnexpectedBroadcastAction")
                    .put("receivedAction", action)
                    .toString();
        } catch (Throwable t) {
            // Checked exceptions such as JSONException escape unchanged instead of being wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
