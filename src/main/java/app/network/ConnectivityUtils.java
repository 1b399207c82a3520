package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.core.ApplicationComponent;
import app.core.RemoteLogger;
import app.messaging.ConnectionManager;
import app.watchdog.WatchdogAlarms;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.messaging.MessagingForegroundService;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/** Network state, the messaging service's start and stop, and the feature flag file's shape. */
public final class ConnectivityUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_OTHER = 2;

    private ConnectivityUtils() {
    }

    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo gives null when no network is active; a network that is still
        // connecting also counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** NETWORK_NONE offline, NETWORK_WIFI on Wi-Fi, NETWORK_OTHER on any other (wired) network. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than TYPE_WIFI maps to NETWORK_OTHER, mobile data included.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_OTHER;
    }

    /** Starts the messaging service, which keeps the player's socket to the server up. */
    public static void startKeepAlive(Context context) {
        // startForegroundService needs API 26; the service must then call startForeground in time,
        // or the system stops it with an error.
        context.startForegroundService(new Intent(context, MessagingForegroundService.class));
    }

    public static void stopMessagingService(Context context) {
        context.stopService(new Intent(context, MessagingForegroundService.class));
    }

    /** Closes the messaging socket and ends its loops, whether or not the service still runs. */
    public static void finishMessagingService(Context context) {
        Context app = context.getApplicationContext();
        // Only a PlayerApplication holds the component; with any other application class nothing
        // is stopped.
        if (app instanceof PlayerApplication) {
            ApplicationComponent component = (ApplicationComponent) ((PlayerApplication) app).generatedComponent();
            ((ConnectionManager) component.connectionManager.get()).stop();
        }
    }

    /** Before a planned restart: the watchdog's check alarm brings the watchdog back afterwards. */
    public static void startRestartWorker(Context context) {
        WatchdogAlarms.scheduleWatchdogAlarmDefault(context);
    }

    /** After an update the new version brings its services up again. */
    public static void onPackageReplaced(Context context) {
        startKeepAlive(context);
    }

    /**
     * Reads the feature flag file: {"<flavor>": {"<flag>": true, ...}, ...}, by flavor. A file that
     * is not of that shape throws.
     */
    public static Map<String, Map<String, Boolean>> parseFlags(String json, RemoteLogger logger) throws org.json.JSONException {
        JSONObject root = new JSONObject(json);
        // LinkedHashMap keeps the flavors in the order the JSONObject yields its keys. An empty
        // object gives an empty map; an empty string throws.
        Map<String, Map<String, Boolean>> flavors = new LinkedHashMap<>();
        for (Iterator<String> names = root.keys(); names.hasNext(); ) {
            String flavor = names.next();
            // getJSONObject throws when a flavor's value is not an object. getBoolean also accepts
            // the strings "true" and "false".
            JSONObject flagsJson = root.getJSONObject(flavor);
            Map<String, Boolean> flags = new LinkedHashMap<>();
            for (Iterator<String> keys = flagsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                flags.put(key, flagsJson.getBoolean(key));
            }
            flavors.put(flavor, flags);
        }
        return flavors;
    }
}
