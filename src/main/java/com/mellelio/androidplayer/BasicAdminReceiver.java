/*
 * Device-admin receiver whose enabled callback only checks that its context and intent are
 * non-null and reads its own simple class name, discarding the result. No other callback is
 * overridden.
 */
package com.mellelio.androidplayer;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class BasicAdminReceiver extends DeviceAdminReceiver {
    @Override
    public final void onEnabled(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Reflection.getOrCreateKotlinClass(BasicAdminReceiver.class).getSimpleName();
    }
}
