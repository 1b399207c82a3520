package app.logging;

import android.util.Log;
import app.cache.LogLevelStore;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * The lowest severity that is sent for this endpoint. It is fetched from the endpoint's log-level
 * file ({"logLevel": "WARNING"}) at url; until then the stored level, else INFO, applies.
 */
public final class LogLevelFetcher {
    public static final String DEFAULT_LEVEL = "INFO";
    public final OkHttpClient client;
    public final LogLevelStore store;
    public volatile String fetchedLevel;
    public volatile String url;

    public LogLevelFetcher(OkHttpClient client, LogLevelStore store) {
        this.client = client;
        this.store = store;
    }

    public String resolveLevel() {
        // A fetched level takes precedence over the stored one.
        String level = fetchedLevel != null ? fetchedLevel : store.level;
        return level != null ? level : DEFAULT_LEVEL;
    }

    /** Fetches the level again off the calling thread. */
    public Thread refresh() {
        // Each call starts its own thread. The returned thread lets a caller join it.
        Thread thread = new Thread(this::fetch, "LogLevelFetcher");
        thread.start();
        return thread;
    }

    private void fetch() {
        // url is read once, so the request uses a single value even if the field changes
        // meanwhile. A null url throws, and the catch below handles it.
        String address = url;
        try (Response response = client.newCall(new Request.Builder().url(address).build()).execute()) {
            // A 404 means the endpoint has no level file. Both levels are cleared, so resolveLevel
            // falls back to INFO.
            if (response.code() == 404) {
                fetchedLevel = null;
                store.save(null);
            } else if (response.isSuccessful() && response.body() != null) {
                String level = new JSONObject(response.body().string()).optString("logLevel", "").trim();
                // A missing or blank logLevel keeps the previous level.
                if (!level.isEmpty()) {
                    fetchedLevel = level;
                    store.save(level);
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, leaves the current levels as they were.
            Log.w("LogLevelFetcher", "Log level fetch failed: " + e);
        }
    }
}
