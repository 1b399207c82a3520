package com.mellelio.androidplayer.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import app.core.ApplicationComponent;
import app.messaging.ConnectionManager;
import app.messaging.NotificationChannels;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.R;

/** Runs the messaging client in the foreground for as long as the player lives. */
public final class MessagingForegroundService extends Service {
    /**
     * Read from other threads without locking; volatile makes each write visible to them at once.
     * It turns true only after startForeground has returned and false again on destroy.
     */
    public static volatile boolean serviceActive;
    private static final int NOTIFICATION_ID = 1007;
    private ConnectionManager connectionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationComponent component = (ApplicationComponent) ((PlayerApplication) getApplication()).generatedComponent();
        connectionManager = (ConnectionManager) component.connectionManager.get();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.app.NotificationChannel channel = NotificationChannels.createHiddenMessagingChannel();
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, channel.getId())
                .setSmallIcon(R.drawable.ic_notification_dot)
                .build();
        // The overload that takes a foreground service type exists only from API 29 (Q); older
        // releases have only the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        serviceActive = true;
        // The connection starts only after the service is in the foreground.
        connectionManager.start();
        // START_STICKY lets the system recreate the service after killing it and call this again
        // with a null intent. The intent is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceActive = false;
        connectionManager.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
