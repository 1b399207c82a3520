/*
 * Decides when the messaging socket connects, reconnects or is dropped, and paces the retries.
 * checkConnectionState compares the current display and machine ids with the last ones used. A
 * change closes any open socket and connects at once with reset backoff. Unchanged ids reconnect
 * only from a disconnected state, on a validated network, once the backoff deadline has passed.
 * connect opens the socket through WebSocketClient under its lock and then always moves the
 * backoff deadline forward; a later check that sees CONNECTED resets it. onNetworkChanged switches
 * between a reconnect job and an offline job in the shared scope.
 */
package app.messaging;

import kotlin.ExceptionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.random.Random;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import listeners.WebSocketListenerAdapter;

import app.session.SessionManager;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import kotlin.jvm.internal.Intrinsics;


import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionStateManager {

    // Context and components
    public final Context context;
    public final WebSocketClient socketClient;
    public final PlayerPreferences preferences;
    public final RemoteLogger logger;

    // Scope and jobs
    public final CoroutineScope coroutineScope;
    /**
     * Gates the two watch starters. ConnectionManager sets it in start and clears it in stop.
     */
    public boolean active;
    public Job healthCheckJob;
    public Job monitorJob;
    public Job networkJob;
    public Job noNetworkJob;

    // Network listeners / state
    public NetworkCallbackListener networkCallback;
    /**
     * The validated state last seen by onNetworkChanged. It is null until the first call, so the
     * first call always goes through.
     */
    public Boolean lastValidated;

    // Connection data
    public String lastDisplayId;
    /**
     * lastDisplayId and lastMachineId hold the ids of the last configuration acted on. Both start
     * null, so the first check always counts as a change.
     */
    public String lastMachineId;
    /**
     * Computed once by getMachineId and reused for as long as this object lives.
     */
    public String cachedMachineId;

    // Backoff state
    public int reconnectAttempts;
    /**
     * reconnectAttempts counts attempts since the last reset and is the backoff exponent.
     * nextReconnectTime is an epoch-millisecond deadline; reconnects with unchanged ids are
     * skipped before it.
     */
    public long nextReconnectTime;

    // Telemetry guards
    public boolean stormReported;

    // ==========================================
    // Constructor
    // ==========================================
    public ConnectionStateManager(
            Context context,
            WebSocketClient webSocketClient,
            PlayerPreferences preferences,
            RemoteLogger remoteLogger,
            CoroutineScope coroutineScope
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(coroutineScope, "scope");

        this.context = context;
        this.socketClient = webSocketClient;
        this.preferences = preferences;
        this.logger = remoteLogger;
        this.coroutineScope = coroutineScope;
    }

    // ==========================================
    // Public API
    // ==========================================
    public final void checkConnectionState() {
        try {
            // The display id is looked up per environment, so a different environment can yield a
            // different id and count as a change below.
            final int env = SessionManager.environment;

            final String displayId = preferences.getDisplayId(env);
            final String currentMachineId = getMachineId();
            final int state = socketClient.getConnectionState();

            // --- reset backoff on connected ---
            if (state == WebSocketClient.STATE_CONNECTED) {
                // This is the only place in this method where a successful connection clears the
                // backoff, so the reset happens on the first call after the socket reports
                // CONNECTED.
                reconnectAttempts = 0;
                nextReconnectTime = 0L;
                stormReported = false;
            }

            // areEqual handles a null machine id on either side. Example: on the first pass
            // lastMachineId is null, so idsChanged is true even if both ids match what preferences
            // return.
            final boolean idsChanged =
                    !displayId.equals(lastDisplayId) ||
                            !Intrinsics.areEqual(currentMachineId, lastMachineId);

            if (!idsChanged) {
                // With unchanged ids, a reconnect needs both ids non-blank, a DISCONNECTED, ERROR
                // or RECONNECTING socket and a validated default network. A CONNECTING socket is
                // left alone.
                if (!StringsKt.isBlank(displayId)
                        && currentMachineId != null
                        && !StringsKt.isBlank(currentMachineId)
                        && isDisconnectedState(state)
                        && hasValidatedInternet()) {

                    final long now = System.currentTimeMillis();
                    // Example: the third attempt was scheduled with reconnectAttempts at 2, giving
                    // 30 s × 4 = 120 s ±25%. Until that deadline each call returns without
                    // connecting.
                    if (now >= nextReconnectTime) {
                        logger.logInfo(
                                "ConnectionStateManager - Reconnecting - " +
                                        "should be connected but aren't (attempt=" + (reconnectAttempts + 1) + ")",
                                ""
                        );
                        connect(displayId, currentMachineId);
                    }
                }
                // Returns even when nothing was done, so the reset-and-connect path below runs
                // only when an id changed.
                return;
            }

            // Something changed, close existing connection
            if (state != WebSocketClient.STATE_DISCONNECTED) {
                // Any socket that is not fully disconnected, including one still connecting, was
                // opened with the old ids and is closed.
                socketClient.disconnect("Closed");
            }

            // The new ids are stored even if no connection follows. A later call with the same ids
            // then takes the unchanged path and its backoff.
            lastDisplayId = displayId;
            lastMachineId = currentMachineId;

            // New config reset backoff
            if (!StringsKt.isBlank(displayId)
                    && currentMachineId != null
                    && !StringsKt.isBlank(currentMachineId)
                    && hasValidatedInternet()) {

                // Reached only with both ids non-blank and a validated network. Otherwise the
                // socket stays closed and the unchanged path retries once those conditions hold.
                reconnectAttempts = 0;
                nextReconnectTime = 0L;
                stormReported = false;

                connect(displayId, currentMachineId);
            }

        } catch (Exception e) {
            // An exception from preferences, the id lookup or connect is logged and swallowed, so
            // the caller never sees it.
            logger.logError(
                    "ERROR_WEBSOCKET_STATE_CONNECTION",
                    "ConnectionStateManager - Error checking connection state",
                    ExceptionsKt.stackTraceToString(e)
            );
        }
    }

    public final void connect(String displayId, String machineId) {
        // Uses the production host if reading the environment throws. Environment 1 selects the
        // staging host.
        boolean useStaging = false;
        try {
            useStaging = SessionManager.environment == 1;
        } catch (Exception ignore) {
        }

        WebSocketClient webSocketClient = socketClient;
        Intrinsics.checkNotNullParameter(machineId, "machineId");
        String baseUrl = useStaging ? "wss://services-stage.signage.example" : "wss://services.signage.example";

        // The ids go into the query string as given; there is no encoding step.
        String wsUrl = baseUrl + "/messaging/primus?displayId=" + displayId + "&machineId=" + machineId + "&ns=1";
        webSocketClient.logger.logInfo("MelleLioWebSocket - Connecting to: " + wsUrl, "");

        // Cancels a pending timeout from an earlier attempt before a new attempt starts.
        webSocketClient.cancelTimeout();

        Object lock = webSocketClient.lock;
        // Breaking out of this labeled block skips socket creation but still reaches
        // scheduleReconnectBackoff below.
        connecting:
        {
            // Check if we're in a state where we can connect
            synchronized (lock) {
                int state = webSocketClient.connectionState;
                // If another attempt is in progress or already connected, this call opens nothing.
                if (state == WebSocketClient.STATE_CONNECTING || state == WebSocketClient.STATE_CONNECTED) {
                    break connecting;
                }

                // A leftover socket is detached before it is closed, so its listener callbacks no
                // longer match in isCurrent or clearIfCurrent.
                WebSocket oldWebSocket = webSocketClient.webSocket;
                webSocketClient.webSocket = null;

                if (oldWebSocket != null) {
                    oldWebSocket.close(1000, "Closed");
                    oldWebSocket.cancel();
                }
                // CONNECTING is set inside the lock, so a concurrent connect sees it and stops at
                // the check above.
                webSocketClient.connectionState = WebSocketClient.STATE_CONNECTING;
            }

            webSocketClient.logState(null);

            // Build request
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(wsUrl);
            Request wsRequest = requestBuilder.build();

            // Store display ID and create WebSocket connection
            webSocketClient.displayId = displayId;

            OkHttpClient okHttpClient = webSocketClient.httpClient;
            WebSocketListenerAdapter listener = webSocketClient.webSocketListener;
            Intrinsics.checkNotNullParameter(listener, "listener");

            // newWebSocket returns immediately and connects in the background. The listener
            // reports the outcome.
            WebSocket newWebSocketConnection = okHttpClient.newWebSocket(wsRequest, listener);

            // The socket is published under the lock. Between the state change above and this
            // store, webSocket is null while the state is CONNECTING.
            synchronized (webSocketClient.lock) {
                webSocketClient.webSocket = newWebSocketConnection;
            }
        }

        // Runs for every call, including one that was skipped, so each call pushes
        // nextReconnectTime forward and counts toward the storm warning.
        scheduleReconnectBackoff();
    }

    public final void startNoNetworkWatch() {
        // Does nothing once stop has cleared active.
        if (!active) return;

        // Stop the reconnect and monitor loops
        if (networkJob != null) networkJob.cancel((java.util.concurrent.CancellationException) null);
        networkJob = null;
        if (monitorJob != null) monitorJob.cancel((java.util.concurrent.CancellationException) null);
        monitorJob = null;
        // Start the noNetworkDisconnectJob
        if (noNetworkJob == null || !noNetworkJob.isActive()) {
            // An offline task that is still running is kept, so repeated loss events never launch
            // a second one.
            noNetworkJob = BuildersKt.launch(
                    coroutineScope,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new OfflineDisconnectTask(this, null)
            );
        }
    }

    public final void startNetworkWatch() {
        if (!active) return;

        // Stop the noNetworkDisconnectJob
        if (noNetworkJob != null) noNetworkJob.cancel((java.util.concurrent.CancellationException) null);
        // Any offline task is dropped before deciding whether a reconnect loop is needed.
        noNetworkJob = null;

        final int state = socketClient.getConnectionState();
        // A socket that is connecting or connected needs no reconnect loop, so none is launched.
        if (!isDisconnectedState(state)) return;

        // Start the reconnect loop
        if (networkJob == null || !networkJob.isActive()) {
            // Launched only when no reconnect job is running, which keeps at most one alive.
            networkJob = BuildersKt.launch(
                    coroutineScope,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new ReconnectScheduler(this, null)
            );
        }
    }

    public final void onNetworkChanged(boolean force) {
        boolean validated = hasValidatedInternet();

        // Without force, repeated events that report the same validated state are ignored. force
        // re-runs the switch even when nothing changed.
        if (!force && Intrinsics.areEqual(lastValidated, validated)) {
            return;
        }
        lastValidated = validated;
        describeActiveNetwork();

        // A validated network cancels the offline task and may start reconnecting. Anything else
        // starts the offline task and stops the reconnect and monitor jobs.
        if (validated) {
            startNetworkWatch();
        } else {
            startNoNetworkWatch();
        }
    }

    // ------------------------------------------------------------

    public final String getMachineId() {
        // Return cached value if available
        if (cachedMachineId != null) {
            return cachedMachineId;
        }

        try {
            // Prefers ANDROID_ID. If it is null or blank, the id falls back to the model and
            // serial joined by an underscore.
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // Check if Android ID is valid
            if (androidId != null && !StringsKt.isBlank(androidId)) {
                cachedMachineId = androidId;
            } else {
                cachedMachineId = Build.MODEL + "_" + Build.SERIAL;

                // If model and serial are also blank/generic, use a fallback
                if (StringsKt.isBlank(cachedMachineId) || Intrinsics.areEqual(cachedMachineId, "_")) {
                    // When model and serial are both empty the join is just "_", and that is
                    // replaced by a timestamp-based id.
                    cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
                }
            }

            // Final validation check
            if (StringsKt.isBlank(cachedMachineId)) {
                Log.e("ConnectionStateManager", "Machine ID is blank after all checks, using timestamp-based fallback");
                cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
            }

            // Timestamp fallbacks are cached too, so the id stays stable until this object is
            // replaced.
            return cachedMachineId;
        } catch (Exception e) {
            // If there's any exception, return a fallback
            cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
            return cachedMachineId;
        }
    }

    public final boolean hasValidatedInternet() {
        // Returns true only when a default network exists and has both the INTERNET and VALIDATED
        // capabilities. A missing service, network or capability set gives false.
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager manager = systemService instanceof ConnectivityManager
                ? (ConnectivityManager) systemService
                : null;
        Network network = manager == null ? null : manager.getActiveNetwork();
        if (manager == null || network == null) return false;

        NetworkCapabilities cap = manager.getNetworkCapabilities(network);
        if (cap == null) return false;

        if (!cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false;

        // VALIDATED means Android successfully reached the internet
        return cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * The delay is min(300 s, 30 s × 2^attempts) with uniform ±25% jitter, clamped to between 1 ms
     * and 300 s. Example: at attempts 0 it is 30 000 ms with spread 7 500, so nextLong(15 001)
     * gives 22 500 to 37 500 ms. From attempts 4 on, the base hits 300 s and jitter can only lower
     * it, to 225 s at least.
     */
    public final void scheduleReconnectBackoff() {
        // max 5 mins
        long base = 30_000L; // initial 30s
        long max  = 300_000L; // 5m

        // exponential growth, clamp
        double factor = Math.pow(2.0, reconnectAttempts);
        // For a large attempt count Math.pow reaches infinity, but min against max keeps the value
        // that is cast in range.
        long delaysMs = (long) Math.min(max, base * factor);

        // jitter +/-25%
        double jitterFrac = 0.25d;
        long spread = (long) (delaysMs * jitterFrac);
        if (spread < 0L) spread = 0L;

        long jitterDelay = (spread == 0)
                ? delaysMs
                : (delaysMs - spread + Random.Default.nextLong((spread * 2L) + 1L));

        if (jitterDelay < 1L) jitterDelay = 1L;
        if (jitterDelay > max) jitterDelay = max;

        // The counter is raised after the delay is computed, so the first attempt uses exponent 0.
        reconnectAttempts++;
        nextReconnectTime = System.currentTimeMillis() + jitterDelay;

        int threshold = 5;
        // Example: the fifth attempt makes reconnectAttempts 5 and logs one warning. stormReported
        // suppresses further warnings until checkConnectionState or stop resets it.
        if (reconnectAttempts >= threshold && !stormReported) {
            stormReported = true;
            String details = "reconnectAttempts=" + reconnectAttempts + " threshold=5";
            logger.logWarning("ConnectionStateManager - RV_MSG_RECONNECT_STORM", details);
        }

    }

    // ==========================================
    // Companion helpers
    // ==========================================

    public static boolean isDisconnectedState(int state) {
        // CONNECTING, CONNECTED and any unknown value return false.
        return state == WebSocketClient.STATE_DISCONNECTED
                || state == WebSocketClient.STATE_ERROR
                || state == WebSocketClient.STATE_RECONNECTING;
    }

    /**
     * Example: Wi-Fi with both capabilities gives "transports=WIFI internet=true validated=true".
     * With none of the four transports the list reads UNKNOWN. validated is reported only together
     * with internet, as in hasValidatedInternet.
     */
    public static String describeCapabilities(NetworkCapabilities cap) {
        final List<String> transports = new java.util.ArrayList<>(10);
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports.add("WIFI");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ETHERNET");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("CELLULAR");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("VPN");

        String transportNames = String.join(",", transports);
        if (transportNames.length() == 0) transportNames = "UNKNOWN";

        boolean internet = cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean validated = internet
                && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        return ("transports=" + transportNames) + (" internet=" + internet) + (" validated=" + validated);
    }

    /**
     * Returns fixed text when there is no service or no active network instead of throwing.
     */
    public final String describeActiveNetwork() {
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager manager = systemService instanceof ConnectivityManager
                ? (ConnectivityManager) systemService
                : null;
        if (manager == null) return "no-ConnectivityManager";

        Network active = manager.getActiveNetwork();
        if (active == null) return "none";

        return describeNetwork(active);
    }

    /**
     * Falls back to the network's own string when the service or its capabilities are unavailable.
     */
    public final String describeNetwork(Network network) {
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager manager = systemService instanceof ConnectivityManager
                ? (ConnectivityManager) systemService
                : null;
        if (manager == null) return String.valueOf(network);

        NetworkCapabilities cap = manager.getNetworkCapabilities(network);
        if (cap == null) return network + " (no-caps)";

        String capsDesc = describeCapabilities(cap);
        return network + " (" + capsDesc + ")";
    }

}
