/*
 * Owns the lifetime of the messaging connection. start builds the handler list, a WebSocketClient
 * and a ConnectionStateManager that share one supervisor scope on the IO dispatcher. It then
 * registers a default-network callback, launches a periodic refresh loop and asks the state
 * manager for an immediate connect decision. stop undoes this: it resets the state manager's
 * backoff fields, unregisters the callback, cancels the four job fields, closes the socket, shuts
 * down the content handler's executor and cancels the scope's children. stop never cancels the
 * scope's own job, so a later start can launch into the same scope again.
 */
package app.messaging;

import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import android.content.Context;
import android.net.ConnectivityManager;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionManager {
    public final Context appContext;
    public final PlayerPreferences preferences;
    public final RemoteLogger logger;

    public final CoroutineScope scope;
    public boolean started;
    public ConnectionStateManager stateManager;
    public ContentJsonHandler contentJsonHandler;

    public ConnectionManager(Context context, PlayerPreferences preferences, RemoteLogger logger) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.appContext = context;
        this.preferences = preferences;
        this.logger = logger;

        // A SupervisorJob keeps a failure in one launched coroutine, such as the refresh loop or a
        // network watch job, from cancelling the other children of this scope.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }

    /**
     * Connects the messaging socket for the stored display and keeps it up: the network callback
     * and the 15 s refresh loop reconnect it when it drops.
     */
    public final void start() {
        // Returns early only while an earlier start is still active. After stop clears active, a
        // new call builds a fresh client, state manager and callback instead of reusing the old
        // ones.
        if (started && stateManager != null && stateManager.active) {
            return;
        }
        started = true;
        // The content handler is kept in a field so stop can shut down its executor.
        ContentJsonHandler contentJsonHandler = new ContentJsonHandler(appContext, preferences, logger);
        this.contentJsonHandler = contentJsonHandler;
        // dispatchMessage runs every handler whose canHandle accepts the topic, in this list
        // order. The logging handler accepts only topics other than wakeup, launch and
        // content-json-file-update.
        List handlers = Arrays.asList(new LaunchMessageHandler(appContext), contentJsonHandler,
                new WakeupMessageHandler(appContext), new LoggingMessageHandler());
        WebSocketClient socketClient = new WebSocketClient(handlers, logger, scope);
        ConnectionStateManager manager = new ConnectionStateManager(appContext, socketClient, preferences, logger, scope);
        stateManager = manager;
        // active is set before the callback and the loop start, because startNetworkWatch and
        // startNoNetworkWatch return at once while it is false.
        manager.active = true;
        NetworkCallbackListener callback = new NetworkCallbackListener(manager);
        // The listener is stored on the manager so stop can unregister it. Registering it makes
        // the platform report changes of the default network to a listener that holds this
        // manager.
        manager.networkCallback = callback;
        ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(callback);
        // Kept as healthCheckJob so stop can cancel the loop.
        manager.healthCheckJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new PeriodicRefreshLoop(manager, null));
        // Checks right away instead of waiting for the first loop tick or network event.
        manager.checkConnectionState();
    }

    public final void stop() {
        ConnectionStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            // Clearing active first turns any later startNetworkWatch or startNoNetworkWatch call
            // into a no-op, so a network event that arrives during teardown cannot launch new
            // jobs.
            stateManager.active = false;
            // Backoff and storm state are reset so a later start begins again at the 30 s base
            // delay and can report a storm again.
            stateManager.reconnectAttempts = 0;
            stateManager.nextReconnectTime = 0L;
            stateManager.stormReported = false;

            NetworkCallbackListener networkCallback = stateManager.networkCallback;
            if (networkCallback != null) {
                // The field is nulled before unregistering, so a second stop skips this block.
                stateManager.networkCallback = null;
                Object systemService = stateManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager manager = systemService instanceof ConnectivityManager
                        ? (ConnectivityManager) systemService
                        : null;
                if (manager != null) {
                    try {
                        manager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception ignored) {
                        // The callback may no longer be registered
                    }
                }
            }

            // Each job is cancelled and its field set to null. The watch starters relaunch a job
            // only when its field is null or inactive, so they will create new ones.
            Job noNetworkJob = stateManager.noNetworkJob;
            if (noNetworkJob != null) {
                noNetworkJob.cancel((java.util.concurrent.CancellationException) null);
            }
            stateManager.noNetworkJob = null;
            Job networkJob = stateManager.networkJob;
            if (networkJob != null) {
                networkJob.cancel((java.util.concurrent.CancellationException) null);
            }
            stateManager.networkJob = null;
            Job monitorJob = stateManager.monitorJob;
            if (monitorJob != null) {
                monitorJob.cancel((java.util.concurrent.CancellationException) null);
            }
            stateManager.monitorJob = null;
            Job healthCheckJob = stateManager.healthCheckJob;
            if (healthCheckJob != null) {
                healthCheckJob.cancel((java.util.concurrent.CancellationException) null);
            }
            stateManager.healthCheckJob = null;

            WebSocketClient socketClient = stateManager.socketClient;
            // A socket that is already disconnected is not disconnected again, which avoids a
            // redundant log line and state report.
            if (socketClient.getConnectionState() != WebSocketClient.STATE_DISCONNECTED) {
                socketClient.disconnect("Closed");
            }
        }

        ContentJsonHandler contentJsonHandler = this.contentJsonHandler;
        if (contentJsonHandler != null) {
            // A later start builds a new ContentJsonHandler instead of reusing this one.
            contentJsonHandler.executor.shutdown();
        }

        // Cancels whatever children remain in the scope while leaving the scope's SupervisorJob
        // usable.
        JobKt.cancelChildren(this.scope.getCoroutineContext(), (java.util.concurrent.CancellationException) null);
    }
}
