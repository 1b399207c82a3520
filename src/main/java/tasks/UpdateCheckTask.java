package tasks;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.io.TextStreamsKt;

import org.json.JSONObject;

import player.update.UpdateChecker;

/**
 * Fetches the APK rollout configuration and hands it to the update checker, which decides whether
 * to offer the update:
 * {"programVersion": "11.9.2", "pct": 25, "urls": {"apk-manual": "https://.../player.apk"}}.
 */
public final class UpdateCheckTask implements Runnable {
    public static final String CONFIG_URL = "https://storage.googleapis.com/vendor-player-config/apk-rollout-configuration.json";
    public final UpdateChecker updateChecker;

    public UpdateCheckTask(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // Blocking network I/O. On Android this must run off the main thread, where it would
            // throw NetworkOnMainThreadException.
            connection = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
            connection.setRequestMethod("GET");
            // At most 10 s to connect and 15 s per read, so a stalled server cannot hold this
            // thread forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int responseCode = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, is reported as an error.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP error while fetching the rollout configuration: " + responseCode);
            }
            String body;
            try (InputStream input = connection.getInputStream()) {
                body = TextStreamsKt.readText(new InputStreamReader(input, StandardCharsets.UTF_8));
            }
            this.updateChecker.setApkRolloutConfiguration(new JSONObject(body));
        } catch (Exception e) {
            // Network, status and JSON failures all end here with one code. The checker gets no
            // configuration from this run.
            this.updateChecker.reportError("E999999999", "Error fetching the rollout configuration", e);
        } finally {
            // The connection stays null if openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
