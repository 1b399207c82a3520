/*
 * Listens for the Wi-Fi scan results broadcast, reads the latest results from WifiManager, drops
 * entries with blank SSIDs, sorts the rest strongest signal first and keeps one entry per SSID,
 * then hands that list to the WifiScanMapper callback. Other actions are ignored. The callback
 * therefore sees each network once, at its best signal level.
 */
package app.provisioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Scan results receiver.
 */
public final class ScanResultsReceiver extends BroadcastReceiver {

    public final WifiManager wifiManager;

    public final WifiScanMapper onScanResults;

    public ScanResultsReceiver(WifiManager wifiManager, WifiScanMapper callback) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wifiManager, "wifiManager");
        this.wifiManager = wifiManager;
        this.onScanResults = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
        // The action is compared with areEqual, so an intent without an action is ignored rather
        // than throwing.
        if (kotlin.jvm.internal.Intrinsics.areEqual(intent.getAction(), "android.net.wifi.SCAN_RESULTS")) {
            // Keep only the results with a non-blank ssid
            List<ScanResult> rawResults = wifiManager.getScanResults();
            ArrayList results = null;
            if (rawResults != null) {
                results = new ArrayList();
                for (Object element : rawResults) {
                    ScanResult scanResult = (ScanResult) element;
                    String ssid = scanResult.SSID;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ssid, "it.SSID");
                    if (!kotlin.text.StringsKt.isBlank(ssid)) {
                        results.add(element);
                    }
                }
            }
            if (results != null) {
                // Sort strongest signal first, then keep the first result for each ssid
                Comparator<Object> comparator = (first, second) -> Integer.compare(((ScanResult) second).level, ((ScanResult) first).level);
                Iterable sorted;
                if (results.size() <= 1) {
                    sorted = kotlin.collections.CollectionsKt.toList(results);
                } else {
                    Object[] array = results.toArray(new Object[0]);
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "<this>");
                    if (array.length > 1) {
                        // Arrays.sort on objects is stable, so results with equal levels keep
                        // their scan order.
                        Arrays.sort(array, comparator);
                    }
                    sorted = kotlin.collections.ArraysKt.asList(array);
                }
                HashSet seenSsids = new HashSet();
                results = new ArrayList();
                for (Object element : sorted) {
                    ScanResult result = (ScanResult) element;
                    // HashSet.add returns false for an SSID already seen, so only the first,
                    // strongest entry survives. Example: A at -70, B at -50, A at -40 sorts to A
                    // -40, B -50, A -70 and leaves A -40, B -50.
                    if (seenSsids.add(result.SSID)) {
                        results.add(element);
                    }
                }
            }
            // A null from getScanResults leaves results null and checkNotNull throws here, so the
            // callback is reached only with a list, possibly empty.
            kotlin.jvm.internal.Intrinsics.checkNotNull(results);
            onScanResults.invoke(results);
        }
    }
}
