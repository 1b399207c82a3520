package app.messaging;

import coroutines.ChildrenSequence;
import coroutines.Coroutines;
import coroutines.Job;
import coroutines.JobElement;
import coroutines.JobKey;

import sequence.SequenceIterator;

import scopes.CoroutineScope;

import dispatchers.IoDispatchers;

import app.net.tls.StackTraces;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import android.content.Context;
import android.net.ConnectivityManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Owns the IO scope for messaging. A supervisor job means one failing child does not cancel the
 * others.
 */
public final class ConnectionManager {
    public final Context appContext;
    public final PlayerPreferences networkInfoProvider;
    public final RemoteLogger logger;

    public final CoroutineScope scope;
    public boolean started;
    public ConnectionStateManager stateManager;
    public ContentJsonHandler taskExecutor;

    public ConnectionManager(Context context, PlayerPreferences networkInfoProvider, RemoteLogger logger) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.appContext = context;
        this.networkInfoProvider = networkInfoProvider;
        this.logger = logger;

        this.scope = Coroutines.scopeOf(StackTraces.withDispatcher(Coroutines.supervisorJob(), IoDispatchers.INSTANCE));
    }

    /**
     * Tears down in order: mark inactive, reset backoff, unregister the network callback, cancel
     * the loops, close the socket, stop the JSON executor, then cancel every remaining child of
     * the scope.
     */
    public final void stop() {
        ConnectionStateManager stateManager = this.stateManager;
        if (stateManager != null) {
            // Cleared first so the start...Watch() methods do nothing while the jobs are being
            // cancelled.
            stateManager.active = false;
            stateManager.reconnectAttempts = 0;
            stateManager.nextReconnectTime = 0L;
            stateManager.stormReported = false;

            NetworkCallbackListener networkCallback = stateManager.networkCallback;
            if (networkCallback != null) {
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

            Job noNetworkJob = stateManager.noNetworkJob;
            if (noNetworkJob != null) {
                noNetworkJob.cancel(null);
            }
            stateManager.noNetworkJob = null;
            Job networkJob = stateManager.networkJob;
            if (networkJob != null) {
                networkJob.cancel(null);
            }
            stateManager.networkJob = null;
            Job monitorJob = stateManager.monitorJob;
            if (monitorJob != null) {
                monitorJob.cancel(null);
            }
            stateManager.monitorJob = null;
            Job healthCheckJob = stateManager.healthCheckJob;
            if (healthCheckJob != null) {
                healthCheckJob.cancel(null);
            }
            stateManager.healthCheckJob = null;

            WebSocketClient socketClient = stateManager.socketClient;
            if (socketClient.getConnectionState() != WebSocketClient.STATE_DISCONNECTED) {
                socketClient.disconnect("Closed");
            }
        }

        ContentJsonHandler taskExecutor = this.taskExecutor;
        if (taskExecutor != null) {
            taskExecutor.executor.shutdown();
        }

        // The scope's own job is not cancelled, only its children, so the manager can start again
        // later.
        JobElement element = (JobElement) this.scope.coroutineContext.get(JobKey.KEY);
        if (element != null) {
            Job job = (Job) element;
            SequenceIterator iterator = new SequenceIterator();
            ChildrenSequence children = new ChildrenSequence(job, iterator);
            children.iterator = iterator;
            iterator.sequence = children;
            while (iterator.hasNext()) {
                JobElement element2 = (JobElement) iterator.next();
                element2.cancel(null);
            }
        }
    }
}
