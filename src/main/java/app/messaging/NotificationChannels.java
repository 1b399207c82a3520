/*
 * Small static wrappers around single platform calls used for notification channels, broadcast
 * receivers, configuration and canvas clipping. The two channel factories create a hidden
 * messaging channel with importance NONE and a low-importance activity monitor channel. Each
 * remaining helper applies one setting to a channel, so callers can combine them. Both receiver
 * helpers register with RECEIVER_NOT_EXPORTED, so other apps cannot send broadcasts to those
 * receivers.
 */
package app.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.mellelio.androidplayer.ViewerActivity;

import app.receiver.PlayerEventReceiver;
import player.update.MultiReceiver;

public abstract class NotificationChannels {
    public static void registerReceiverNotExported(Context context, MultiReceiver multiReceiver, IntentFilter intentFilter) {
        context.registerReceiver(multiReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createHiddenMessagingChannel() {
        // IMPORTANCE_NONE stops notifications on this channel from being shown.
        return new NotificationChannel("messaging_connection_hidden", " ", NotificationManager.IMPORTANCE_NONE);
    }

    public static NotificationChannel createActivityMonitorChannel() {
        // IMPORTANCE_LOW shows notifications without sound.
        return new NotificationChannel("UserActivityMonitorChannel", "User Activity Monitor Service", NotificationManager.IMPORTANCE_LOW);
    }

    public static void registerActivityReceiver(ViewerActivity viewerActivity, PlayerEventReceiver playerEventReceiver, IntentFilter intentFilter) {
        viewerActivity.registerReceiver(playerEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void ignoreChannel() {
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Replaces the whole colorMode field, including both its wide-gamut and HDR bits.
        configuration.colorMode = colorMode;
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static void clipOutRectangle(Canvas canvas, RectF rectF) {
        // clipOutRect removes the rectangle from the clip, so later drawing skips that area.
        canvas.clipOutRect(rectF);
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static void showOnLockscreen(NotificationChannel notificationChannel) {
        // VISIBILITY_PUBLIC shows the full notification content on the lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void hideFromLockscreen(NotificationChannel notificationChannel) {
        // VISIBILITY_SECRET hides the notification from the lock screen entirely.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    }

    public static void silenceChannel(NotificationChannel notificationChannel) {
        // Passing a null sound and null attributes makes the channel silent.
        notificationChannel.setSound(null, null);
    }

    public static void clearDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("");
    }

    public static void setMonitorDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Channel for the persistent activity monitoring service notification.");
    }
}
