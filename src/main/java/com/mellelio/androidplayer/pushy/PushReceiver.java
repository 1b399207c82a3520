/*
 * Starts the viewer activity when a broadcast's "message" extra contains WAKEUP and the viewer's
 * marker file is absent.
 */
package com.mellelio.androidplayer.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelio.androidplayer.ViewerActivity;
import com.mellelio.androidplayer.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

public final class PushReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both arguments must be non-null; the Kotlin check throws otherwise.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String message = intent.getStringExtra("message");
        // The match is case-sensitive, since ignoreCase is false; other messages do nothing.
        if (!StringsKt.contains(message, "WAKEUP", false)) {
            return;
        }

        // The viewer leaves a marker file while it is awake; only start it when the marker is missing.
        if (new File(context.getFilesDir(), context.getString(R.string.viewerIsAwake)).exists()) {
            Reflection.getOrCreateKotlinClass(PushReceiver.class).getSimpleName();
        } else {
            Reflection.getOrCreateKotlinClass(PushReceiver.class).getSimpleName();
            Intent viewerIntent = new Intent(context, ViewerActivity.class);
            // A receiver has no activity task, so NEW_TASK is needed; SINGLE_TOP reuses a viewer
            // already on top.
            viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Marks this launch as alert-started, under a key taken from string resources.
            viewerIntent.putExtra(context.getString(R.string.startedForAlert), true);
            context.startActivity(viewerIntent);
        }
    }
}
