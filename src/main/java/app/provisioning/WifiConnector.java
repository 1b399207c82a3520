package app.provisioning;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Wi-Fi for the activation screens: scans (ScanResultsReceiver and WifiScanMapper report each
 * scan to the listener as the encoded network list) and connects to the chosen network.
 */
public final class WifiConnector {
    public final String tag = "WifiConnector";
    public final Context activity;
    public final WifiManager wifiManager;
    public final Function1 listener;
    public final ScanResultsReceiver scanReceiver;
    public boolean scanReceiverRegistered;
    /** The plain SSIDs of the last scan; null until a scan has come in. */
    public ArrayList scanResults;
    /** The last scan as the pages read it: the encoded networks joined without separator. */
    public String ssids = "";
    /** The network chosen on the page. */
    public String ssid;
    public String password = "";

    public WifiConnector(Context activity, Function1 listener) {
        this.activity = activity;
        this.wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.listener = listener;
        this.scanReceiver = new ScanResultsReceiver(wifiManager, new WifiScanMapper(this, 1));
    }

    /** Listens for scan results (once) and starts a scan. */
    public final void registerScanReceiver() {
        // The flag keeps repeated scans from registering the receiver twice; each call still
        // starts a scan.
        if (!scanReceiverRegistered) {
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(scanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(scanReceiver, filter);
            }
            scanReceiverRegistered = true;
        }
        // From API 28 the system throttles scans. A refused scan brings no new results, and the
        // return value is not read here.
        wifiManager.startScan();
    }

    public final void unregisterScanReceiver() {
        if (scanReceiverRegistered) {
            activity.unregisterReceiver(scanReceiver);
            scanReceiverRegistered = false;
        }
    }

    /** The chosen SSID for a page's query string. */
    public final String encodeSsid() {
        try {
            // A null SSID encodes as an empty string. Spaces become +, so "My Net" gives "My+Net".
            return URLEncoder.encode(ssid == null ? "" : ssid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is never reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the chosen network (WPA with the password, open without one) and switches to it; false
     * when the system refuses the network. Whether the device gets on it is polled afterwards
     * (WifiConnectionPoller).
     */
    public final boolean connect(String password) {
        // A null password counts as none, which means an open network.
        this.password = password == null ? "" : password;
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID in double quotes: Office becomes "\"Office\"".
        config.SSID = "\"" + ssid + "\"";
        if (this.password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted preSharedKey is read as an ASCII passphrase, which WPA requires to be 8 to
            // 63 characters.
            config.preSharedKey = "\"" + this.password + "\"";
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the configuration.
        if (networkId == -1) {
            return false;
        }
        // Disconnecting first lets the reconnect go to the network that enableNetwork just enabled
        // while disabling the others.
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        // Only enableNetwork's answer is returned; the reconnect's is not.
        return enabled;
    }
}
