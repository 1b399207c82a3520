package app.flags;

import app.core.RemoteLogger;
import java.io.IOException;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the player's feature flag file: {"<flavor>": {"<flag>": true|false, ...}, ...}. Null
 * when the server answers with an error.
 */
public final class FeatureFlagRepository {
    public static final String FLAGS_URL = "https://storage.googleapis.com/vendor-player-config/feature-flags.json";
    public final OkHttpClient client;
    public final RemoteLogger logger;

    public FeatureFlagRepository(OkHttpClient client, RemoteLogger logger) {
        this.client = client;
        this.logger = logger;
    }

    public String fetchRawFlags() throws IOException {
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(new Request.Builder().url(FLAGS_URL).build()).execute()) {
            // An HTTP error returns null. A network failure instead throws IOException to the
            // caller.
            if (!response.isSuccessful() || response.body() == null) {
                logger.logWarning("Feature flag fetch failed: HTTP " + response.code(), FLAGS_URL);
                return null;
            }
            // The body can be read only once.
            return response.body().string();
        }
    }
}
