/*
 * Turns Wi-Fi scan results into the compact string the connector passes to its listener. Any
 * non-zero mode takes the deduplicated result list, stores the plain SSIDs on the connector, then
 * joins one encoded entry per network, produced by a mode 0 instance, and stores and emits that
 * string. Mode 0 encodes a single result.
 */
package app.provisioning;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Wifi scan, signal strength and encryption type mapper.
 */
public final class WifiScanMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;

    public final WifiConnector connector;

    public WifiScanMapper(WifiConnector connector, int mode) {
        super(1);
        this.mode = mode;
        this.connector = connector;
    }

    @Override
    public final Object invoke(Object object) {
        WifiConnector self = this.connector;
        switch (this.mode) {
            case 0:
                ScanResult result = (ScanResult) object;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "it");
                WifiManager wifiManager = self.wifiManager;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wifiManager, "wifiManager");
                Base64.Encoder base64Encoder = Base64.getEncoder();
                String ssid = result.SSID;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ssid, "result.SSID");
                byte[] byteArray = ssid.getBytes(kotlin.text.Charsets.UTF_8);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "getBytes(...)");
                String encodedSsid = base64Encoder.encodeToString(byteArray); // Base64-encode the SSID
                // Calculate signal strength as a fraction of the maximum level
                double strength = (double) wifiManager.calculateSignalLevel(result.level) / (double) wifiManager.getMaxSignalLevel();
                // The level is scaled by getMaxSignalLevel; with a maximum of 4, level 1 gives
                // 0.25 and "1", level 2 gives 0.5 and "2", level 3 or 4 gives "3".
                String signalStrength = strength < 0.33 ? "1" : strength < 0.66 ? "2" : "3";
                // Check encryption
                String encryption = result.capabilities;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(encryption, "result.capabilities");
                // Only capabilities containing PSK, matched case-sensitively, give "1"; open
                // networks and other schemes give "0".
                String isEncrypted = kotlin.text.StringsKt.contains(encryption, "PSK", false) ? "1" : "0";
                // The base64 length is zero-padded to three digits, which lets concatenated
                // entries be split; example: SSID Home encodes to SG9tZQ==, length 8, so with PSK
                // and strength 3 the entry is 31008SG9tZQ==.
                String ssidLength = kotlin.text.StringsKt.padStart(String.valueOf(encodedSsid.length()), 3, '0');
                // Build compound string: strength, encryption flag, encoded length, encoded SSID
                return signalStrength + isEncrypted + ssidLength + encodedSsid;
            default:
                List<ScanResult> networks = (List<ScanResult>) object;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networks, "ssids");
                ArrayList plainSsids = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(networks, 10));
                for (Object network : networks) {
                    plainSsids.add(((ScanResult) network).SSID);
                }
                self.scanResults = plainSsids;
                WifiScanMapper mapper = new WifiScanMapper(self, 0);
                // Empty separator, prefix and postfix with limit -1 join every entry without
                // truncation, so entries sit back to back and are told apart only by their length
                // fields.
                String encodedNetworks = kotlin.collections.CollectionsKt.joinToString(networks, "", "", "", -1, "...", mapper);
                self.ssids = encodedNetworks;
                self.listener.invoke(encodedNetworks);
                return kotlin.Unit.INSTANCE;
        }
    }
}
