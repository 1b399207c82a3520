/*
 * Checks the current Wi-Fi connection against the connector's SSID and the device's online state,
 * rescheduling itself on the handler until both match or retries run out, and reports true or
 * false to the callback once per poll run.
 */
package app.provisioning;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import app.network.ConnectivityUtils;

import java.util.Objects;

/**
 * Polls every five seconds until the device is on the expected Wi-Fi network with a working
 * connection, then reports the result to the callback.
 */
public final class WifiConnectionPoller implements Runnable {
    public final WifiConnector wifiConnector;

    public final kotlin.jvm.functions.Function1 callback;

    public final Handler handler;

    public int retriesLeft;

    public WifiConnectionPoller(WifiConnector wifiConnector, kotlin.jvm.functions.Function1 callback, Handler handler) {
        this.wifiConnector = wifiConnector;
        this.callback = callback;
        this.handler = handler;
        this.retriesLeft = 10;
    }

    @Override
    public final void run() {
        WifiConnector connector = this.wifiConnector;
        WifiInfo info = connector.wifiManager.getConnectionInfo();
        Objects.toString(info);
        String ssid = info.getSSID();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ssid, "info.ssid");
        // getSSID wraps decodable names in double quotes, so quotes are stripped before comparing
        // with the expected name; a matching SSID still needs working connectivity.
        if (kotlin.text.StringsKt.replace(ssid, "\"", "", false).equals(connector.ssid) && ConnectivityUtils.isOnline(connector.activity)) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        // retriesLeft starts at 10, so a network that never connects gives 11 checks over 50
        // seconds before false is reported.
        int attempts = this.retriesLeft;
        if (attempts > 0) {
            this.retriesLeft = attempts - 1;
            handler.postDelayed(this, 5000L);
            return;
        }
        callback.invoke(Boolean.FALSE);
    }
}
