package app.messaging;

import coroutines.ActiveJob;
import coroutines.Coroutines;

import http.Headers;
import http.OkHttpClient;
import http.OkHttpClientBuilder;
import http.Protocol;
import http.Request;

import requests.RequestBuilder;

import network.CallbackTask;
import network.HttpCall;

import callbacks.HandlerHolder;
import callbacks.SocketResponseCallback;

import tasks.TaskRunner;

import events.NoneEventListenerFactory;

import builders.TransportList;

import app.net.tls.Platform;
import app.net.tls.StackTraces;

import app.session.SessionManager;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import collections.CollectionUtils;
import collections.ListUtils;

import text.StringChecks;

import kotlin.jvm.internal.Intrinsics;

import scopes.CoroutineScope;

import websocket.WebSocketConnection;

import strings.ErrorReporter;

import random.RandomSource;

import listeners.WebSocketListenerAdapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.ProtocolException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Drives when the messaging socket should connect, reconnect or close, based on display id,
 * machine id, socket state and whether Android reports a validated internet connection.
 */
public final class ConnectionStateManager {

    // Context and components
    public final Context context;
    public final WebSocketClient socketClient;
    public final PlayerPreferences networkInfoProvider;
    public final RemoteLogger logger;

    // Scope and jobs
    public final CoroutineScope coroutineScope;
    public boolean active;
    public ActiveJob healthCheckJob;
    public ActiveJob monitorJob;
    public ActiveJob networkJob;
    public ActiveJob noNetworkJob;

    // Network listeners / state
    public NetworkCallbackListener networkCallback;
    /**
     * Null until the first network change, so the first call to onNetworkChanged() always acts.
     */
    public Boolean lastValidated;

    // Connection data
    public String lastNetworkInfo;
    public String lastMachineId;
    public String cachedMachineId;

    // Backoff state
    public int reconnectAttempts;
    /**
     * Wall-clock time before which checkConnectionState() will not retry; zero means retry now.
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
            PlayerPreferences networkInfoProvider,
            RemoteLogger remoteLogger,
            CoroutineScope coroutineScope
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(coroutineScope, "scope");

        this.context = context;
        this.socketClient = webSocketClient;
        this.networkInfoProvider = networkInfoProvider;
        this.logger = remoteLogger;
        this.coroutineScope = coroutineScope;
    }

    // ==========================================
    // Public API
    // ==========================================
    public final void checkConnectionState() {
        try {
            // Any exception in this method, including a null display id, is caught below and
            // logged rather than thrown.
            final int env = SessionManager.environment;

            final String companyId = networkInfoProvider.getDisplayId(env);
            final String currentMachineId = getMachineId();
            final int state = socketClient.getConnectionState();

            // --- reset backoff on connected ---
            if (state == WebSocketClient.STATE_CONNECTED) {
                // A live connection clears the backoff, so the next drop retries without delay.
                reconnectAttempts = 0;
                nextReconnectTime = 0L;
                stormReported = false;
            }

            // Comparing against the last seen ids decides between a plain retry and a full
            // reconnect with new parameters.
            final boolean infoChanged =
                    !companyId.equals(lastNetworkInfo) ||
                            !Intrinsics.areEqual(currentMachineId, lastMachineId);

            // Unchanged ids: reconnect only if the socket is down, both ids are usable, the
            // network is validated and the backoff time has passed.
            if (!infoChanged) {
                if (!StringChecks.isBlank(companyId)
                        && currentMachineId != null
                        && !StringChecks.isBlank(currentMachineId)
                        && isActiveState(state)
                        && hasValidatedInternet()) {

                    final long now = System.currentTimeMillis();
                    if (now >= nextReconnectTime) {
                        logger.logInfo(
                                "ConnectionStateManager - Reconnecting - " +
                                        "should be connected but aren't (attempt=" + (reconnectAttempts + 1) + ")",
                                ""
                        );
                        connect(companyId, currentMachineId);
                    }
                }
                return;
            }

            // Something changed, close existing connection
            if (state != WebSocketClient.STATE_DISCONNECTED) {
                // The old socket was opened with the previous ids, so it is closed before the new
                // values are stored.
                socketClient.disconnect("Closed");
            }

            lastNetworkInfo = companyId;
            lastMachineId = currentMachineId;

            // New config reset backoff
            if (!StringChecks.isBlank(companyId)
                    && currentMachineId != null
                    && !StringChecks.isBlank(currentMachineId)
                    && hasValidatedInternet()) {

                reconnectAttempts = 0;
                nextReconnectTime = 0L;
                stormReported = false;

                connect(companyId, currentMachineId);
            }

        } catch (Exception e) {
            logger.logError(
                    "ERROR_WEBSOCKET_STATE_CONNECTION",
                    "ConnectionStateManager - Error checking connection state",
                    StackTraces.stackTraceOf(e)
            );
        }
    }

    /**
     * Opens a WebSocket for the given ids unless one is already connecting or connected. Every
     * call, including a skipped one, schedules the next backoff time.
     */
    public final void connect(String companyId, String machineId) {
        boolean useStaging = false;
        try {
            useStaging = SessionManager.environment == 1;
        } catch (Exception ignore) {
        }

        WebSocketClient webSocketClient = socketClient;
        Intrinsics.checkNotNullParameter(machineId, "machineId");
        String baseUrl = useStaging ? "wss://services-stage.signage.example" : "wss://services.signage.example";

        // Ids are put into the query string as given, with no URL encoding.
        String wsUrl = baseUrl + "/messaging/primus?displayId=" + companyId + "&machineId=" + machineId + "&ns=1";
        webSocketClient.logger.logInfo("MelleLioWebSocket - Connecting to: " + wsUrl, "");

        webSocketClient.cancelTimeout();

        Object lock = webSocketClient.lock;
        connecting:
        {
            // Check if we're in a state where we can connect
            synchronized (lock) {
                int state = webSocketClient.connectionState;
                if (state == WebSocketClient.STATE_CONNECTING || state == WebSocketClient.STATE_CONNECTED) {
                    break connecting;
                }

                WebSocketConnection oldWebSocket = webSocketClient.webSocket;
                // The old socket is detached before it is closed, so its callbacks no longer match
                // isCurrent() and cannot change the client's state.
                webSocketClient.webSocket = null;

                if (oldWebSocket != null) {
                    oldWebSocket.close(1000, "Closed");
                    HttpCall oldCall = oldWebSocket.call;
                    Intrinsics.checkNotNull(oldCall);
                    oldCall.cancel();
                }
                webSocketClient.connectionState = WebSocketClient.STATE_CONNECTING;
            }

            webSocketClient.logState(null);

            // Build request
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(wsUrl);
            Request wsRequest = requestBuilder.build();

            // Store display ID and create WebSocket connection
            webSocketClient.displayId = companyId;

            OkHttpClient okHttpClient = webSocketClient.httpClient;
            WebSocketListenerAdapter listener = webSocketClient.webSocketListener;
            Intrinsics.checkNotNullParameter(listener, "listener");

            WebSocketConnection newWebSocketConnection = new WebSocketConnection(
                    TaskRunner.INSTANCE,
                    wsRequest,
                    listener,
                    new Random(),
                    0,
                    okHttpClient.minWebSocketMessageToCompress
            );

            // The extensions header is added by this code below; a caller-supplied one fails the
            // socket instead.
            String extensions = ((Headers) wsRequest.headers).get("Sec-WebSocket-Extensions");
            if (extensions != null) {
                newWebSocketConnection.failWebSocket(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
            } else {
                // The upgrade runs on a copy of the shared client with the WebSocket protocol
                // list, sharing its dispatcher and connection pool.
                OkHttpClientBuilder builder = new OkHttpClientBuilder();

                builder.dispatcher = okHttpClient.dispatcher;
                builder.connectionPool = okHttpClient.connectionPool;
                CollectionUtils.addAll(builder.interceptors, okHttpClient.interceptors);
                CollectionUtils.addAll(builder.networkInterceptors, okHttpClient.networkInterceptors);
                builder.retryOnConnectionFailure = okHttpClient.retryOnConnectionFailure;
                builder.authenticator = okHttpClient.authenticator;
                builder.followRedirects = okHttpClient.followRedirects;
                builder.followSslRedirects = okHttpClient.followSslRedirects;
                builder.cookieJar = okHttpClient.cookieJar;
                builder.cache = okHttpClient.cache;
                builder.dns = okHttpClient.dns;
                builder.proxy = okHttpClient.proxy;
                builder.proxySelector = okHttpClient.proxySelector;
                builder.proxyAuthenticator = okHttpClient.proxyAuthenticator;
                builder.socketFactory = okHttpClient.socketFactory;
                builder.connectionSpecs = okHttpClient.connectionSpecs;
                builder.protocols = okHttpClient.protocols;
                builder.hostnameVerifier = okHttpClient.hostnameVerifier;
                builder.certificatePinner = okHttpClient.certificatePinner;
                builder.certificateChainCleaner = okHttpClient.certificateChainCleaner;
                builder.connectTimeout = okHttpClient.connectTimeout;
                builder.readTimeout = okHttpClient.readTimeout;
                builder.writeTimeout = okHttpClient.writeTimeout;
                builder.minWebSocketMessageToCompress = okHttpClient.minWebSocketMessageToCompress;
                builder.routeDatabase = okHttpClient.routeDatabase;
                builder.eventListenerFactory = new NoneEventListenerFactory(2);
                List listProtocols = WebSocketConnection.PROTOCOLS;
                Intrinsics.checkNotNullParameter(listProtocols, "protocols");

                ArrayList listMutable = ListUtils.toMutableList(listProtocols);
                Protocol h2 = Protocol.H2_PRIOR_KNOWLEDGE;
                // These checks require either h2_prior_knowledge alone or a list with http/1.1,
                // with no http/1.0 and no null entries.
                if (!listMutable.contains(h2) && !listMutable.contains(Protocol.HTTP_1_1)) {
                    throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + listMutable).toString());
                }
                if (listMutable.contains(h2) && listMutable.size() > 1) {
                    throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + listMutable).toString());
                }
                if (listMutable.contains(Protocol.HTTP_1_0)) {
                    throw new IllegalArgumentException(("protocols must not contain http/1.0: " + listMutable).toString());
                }
                if (listMutable.contains(null)) {
                    throw new IllegalArgumentException("protocols must not contain null");
                }
                listMutable.remove(Protocol.SPDY_3);
                if (!listMutable.equals(builder.protocols)) {
                    // A different protocol list makes cached route failures stale, so the route
                    // database is dropped.
                    builder.routeDatabase = null; // To flush the cache after changing the protocols
                }
                List unmodifiableList = Collections.unmodifiableList(listMutable);
                Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(protocolsCopy)");
                builder.protocols = unmodifiableList;

                OkHttpClient client = new OkHttpClient(builder);

                // Create a new request with WebSocket headers
                RequestBuilder newBuilder = wsRequest.newBuilder();
                newBuilder.setHeader("Upgrade", "websocket");
                newBuilder.setHeader("Connection", "Upgrade");
                newBuilder.setHeader("Sec-WebSocket-Key", newWebSocketConnection.key);
                newBuilder.setHeader("Sec-WebSocket-Version", "13");
                newBuilder.setHeader("Sec-WebSocket-Extensions", "permessage-deflate");
                Request actualRequest = newBuilder.build();
                HttpCall call = new HttpCall(client, actualRequest, true);
                newWebSocketConnection.call = call;
                SocketResponseCallback onResponse = new SocketResponseCallback(
                        newWebSocketConnection, actualRequest
                );

                // One call can run only once; a second enqueue would throw here.
                if (!call.executed.compareAndSet(false, true)) {
                    throw new IllegalStateException("Already Executed");
                }

                call.callStackTrace = Platform.INSTANCE.getStackTraceForCloseable();
                HandlerHolder handler = client.dispatcher;
                CallbackTask callbackTask = new CallbackTask(call, onResponse);

                synchronized (handler) {
                    ArrayDeque queue = (ArrayDeque) handler.queue;
                    queue.add(callbackTask);
                }
                handler.promoteAndExecute();
            }

            // The socket is published only after the call is queued; until then isCurrent() sees
            // null.
            synchronized (webSocketClient.lock) {
                webSocketClient.webSocket = newWebSocketConnection;
            }
        }

        // Runs even when the connect was skipped, so repeated calls still push nextReconnectTime
        // forward.
        scheduleReconnectBackoff();
    }

    /**
     * Called when the network is lost: it stops the reconnect and monitor loops and starts the
     * offline task once, with no duplicate if one is already running.
     */
    public final void startNoNetworkWatch() {
        if (!active) return;

        // Stop the reconnect and monitor loops
        if (networkJob != null) networkJob.cancel(null);
        networkJob = null;
        if (monitorJob != null) monitorJob.cancel(null);
        monitorJob = null;
        // Start the noNetworkDisconnectJob
        if (noNetworkJob == null || !noNetworkJob.isActive()) {
            noNetworkJob = Coroutines.launch(
                    coroutineScope,
                    null,
                    new OfflineDisconnectTask(this, null),
                    3
            );
        }
    }

    /**
     * Called when a validated network appears: it stops the offline task and starts the reconnect
     * loop only if the socket is not already connecting or connected.
     */
    public final void startNetworkWatch() {
        if (!active) return;

        // Stop the noNetworkDisconnectJob
        if (noNetworkJob != null) noNetworkJob.cancel(null);
        noNetworkJob = null;

        final int state = socketClient.getConnectionState();
        if (!isActiveState(state)) return;

        // Start the reconnect loop
        if (networkJob == null || !networkJob.isActive()) {
            networkJob = Coroutines.launch(
                    coroutineScope,
                    null,
                    new ReconnectScheduler(this, null),
                    3
            );
        }
    }

    /**
     * Acts only when the validated state flips, unless force is set. The describeActiveNetwork()
     * result is not used here.
     */
    public final void onNetworkChanged(boolean force) {
        boolean validated = hasValidatedInternet();

        if (!force && Intrinsics.areEqual(lastValidated, validated)) {
            return;
        }
        lastValidated = validated;
        describeActiveNetwork();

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
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // Check if Android ID is valid
            if (androidId != null && !StringChecks.isBlank(androidId)) {
                cachedMachineId = androidId;
            } else {
                cachedMachineId = Build.MODEL + "_" + Build.SERIAL;

                // If model and serial are also blank/generic, use a fallback
                if (StringChecks.isBlank(cachedMachineId) || Intrinsics.areEqual(cachedMachineId, "_")) {
                    cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
                }
            }

            // Final validation check
            if (StringChecks.isBlank(cachedMachineId)) {
                Log.e("ConnectionStateManager", "Machine ID is blank after all checks, using timestamp-based fallback");
                cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
            }

            return cachedMachineId;
        } catch (Exception e) {
            // If there's any exception, return a fallback
            cachedMachineId = "unknown_machine_" + System.currentTimeMillis();
            return cachedMachineId;
        }
    }

    /**
     * False when there is no manager, no active network or no capabilities. INTERNET alone is not
     * enough; VALIDATED is also required.
     */
    public final boolean hasValidatedInternet() {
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
     * Delay is 30s times 2^attempts, capped at 5 min, with ±25% jitter. Example: attempts=2 gives
     * 120000 ms, spread 30000, so a delay of 90000..150000 ms. From attempts=4 on, the 300000 cap
     * applies.
     */
    public final void scheduleReconnectBackoff() {
        // max 5 mins
        long base = 30_000L; // initial 30s
        long max  = 300_000L; // 5m

        // exponential growth, clamp
        double factor = Math.pow(2.0, reconnectAttempts);
        long delaysMs = (long) Math.min(max, base * factor);

        // jitter +/-25%
        double jitterFrac = 0.25d;
        long spread = (long) (delaysMs * jitterFrac);
        if (spread < 0L) spread = 0L;

        long jitterDelay = (spread == 0)
                ? delaysMs
                : (delaysMs - spread + RandomSource.Default.nextLong((spread * 2L) + 1L));

        if (jitterDelay < 1L) jitterDelay = 1L;
        // A positive jitter on the capped delay can exceed 5 min, so it is clamped again.
        if (jitterDelay > max) jitterDelay = max;

        reconnectAttempts++;
        nextReconnectTime = System.currentTimeMillis() + jitterDelay;

        int threshold = 5;
        // The warning fires on the fifth attempt without a successful connection.
        if (reconnectAttempts >= threshold && !stormReported) {
            stormReported = true;
            String details = ErrorReporter.format("reconnectAttempts=", reconnectAttempts, " threshold=5");
            logger.logWarning("ConnectionStateManager - RV_MSG_RECONNECT_STORM", details);
        }

    }

    // ==========================================
    // Companion helpers
    // ==========================================

    public static boolean isActiveState(int state) {
        return state == WebSocketClient.STATE_DISCONNECTED
                || state == WebSocketClient.STATE_ERROR
                || state == WebSocketClient.STATE_RECONNECTING;
    }

    public static String describeCapabilities(NetworkCapabilities cap) {
        final TransportList transports = new TransportList(10);
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports.add("WIFI");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ETHERNET");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("CELLULAR");
        if (cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("VPN");

        String t = ListUtils.joinToString(StackTraces.toList(transports), ",", null, 62);
        // An empty join means none of the four listed transports is present.
        if (t.length() == 0) t = "UNKNOWN";

        boolean internet = cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean validated = internet
                && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        return ("transports=" + t) + (" internet=" + internet) + (" validated=" + validated);
    }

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
