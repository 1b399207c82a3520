/*
 * Holds the current OkHttp WebSocket, its connection state and the handler list, and routes
 * incoming messages to the handlers. The socket reference and state are changed under lock.
 * isCurrent and clearIfCurrent let callers check whether an event belongs to the current socket,
 * so a replaced socket cannot reset the state of a newer one. The constructor builds one
 * OkHttpClient with 30 s connect and write timeouts and gives each ClientBoundMessageHandler a
 * reference back to this client. sendMessage succeeds only while the state is CONNECTED and a
 * socket is set.
 */
package app.messaging;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import listeners.WebSocketListenerAdapter;

import app.core.RemoteLogger;
import kotlin.ExceptionsKt;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class WebSocketClient {
    /**
     * State codes start at 1. stateName maps any other value to "null".
     */
    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;
    static final int STATE_RECONNECTING = 4;
    static final int STATE_ERROR = 5;

    public final List handlers;
    public final RemoteLogger logger;
    public int ticksSincePing;
    public final CoroutineScope scope;
    /**
     * cancelTimeout cancels and clears this job before each connect and each disconnect.
     */
    public Job timeoutJob;

    public final OkHttpClient httpClient;

    // Connection state management
    public final Object lock;
    public int connectionState;
    /**
     * Empty until connect stores the display id of the current attempt.
     */
    public String displayId;

    public WebSocket webSocket;
    public final WebSocketListenerAdapter webSocketListener;


    public WebSocketClient(List handlers, RemoteLogger logger, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(scope, "scope");

        this.handlers = handlers;
        this.logger = logger;
        this.scope = scope;


        this.connectionState = STATE_DISCONNECTED;
        this.lock = new Object();
        this.displayId = "";

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Intrinsics.checkNotNullParameter(unit, "unit");
        builder.connectTimeout(30000L, unit);

        builder.writeTimeout(30000L, unit);
        this.httpClient = builder.build();


        // One listener instance serves every socket this client opens, and it holds this client to
        // call back into.
        this.webSocketListener = new WebSocketListenerAdapter(this);

        // Handlers that are ClientBoundMessageHandler get this client in their client field. The
        // rest are left untouched.
        Iterator it = this.handlers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object item = it.next();
            if (item instanceof ClientBoundMessageHandler) {
                ClientBoundMessageHandler handler = (ClientBoundMessageHandler) item;
                handler.client = this;
            }
        }
    }

    /**
     * Drops the given socket if it is still the current one and marks the client as disconnected.
     */
    public static boolean clearIfCurrent(WebSocketClient client, WebSocket socket) {
        // The identity check stops a late close or failure of an old socket from marking a newer
        // one disconnected. Returns false when the socket has already been replaced.
        synchronized (client.lock) {
            if (client.webSocket == socket) {
                client.webSocket = null;
                client.connectionState = STATE_DISCONNECTED;
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrent(WebSocketClient client, WebSocket socket) {
        boolean current;
        synchronized (client.lock) {
            // Compares by reference under the lock.
            current = socket == client.webSocket;
        }
        return current;
    }

    /**
     * Disconnects from the WebSocket endpoint
     */
    public void disconnect(String closeReason) {
        this.logger.logInfo("MelleLioWebSocket - Disconnecting (reason=" + closeReason + ")", "");

        cancelTimeout();

        synchronized (lock) {
            WebSocket localWebSocket = webSocket;

            // The field is cleared before closing, so events for this socket fail the isCurrent
            // and clearIfCurrent checks.
            webSocket = null;

            if (localWebSocket != null) {
                // close starts a normal closure with code 1000. cancel then drops the connection
                // at once without waiting for the server's reply.
                localWebSocket.close(1000, closeReason);
                localWebSocket.cancel();
            }
            connectionState = STATE_DISCONNECTED;
        }

        logState(closeReason);
    }

    public int getConnectionState() {
        synchronized (lock) {
            return connectionState;
        }
    }

    public void logState(String reason) {
        String suffix = "";
        if (reason != null && !StringsKt.isBlank(reason)) {
            suffix = " (" + reason + ")";
        }
        String stateStr = stateName(connectionState);
        logger.logImportant("MelleLioWebSocket - Connection state: " + stateStr, reason == null ? "" : reason);
    }

    private static  String stateName(int state) {
        String stateStr = null;
        switch (state) {
            case STATE_CONNECTING:
                stateStr = "CONNECTING";
                break;
            case STATE_CONNECTED:
                stateStr = "CONNECTED";
                break;
            case STATE_ERROR:
                stateStr = "ERROR";
                break;
            case STATE_RECONNECTING:
                stateStr = "RECONNECTING";
                break;
            case STATE_DISCONNECTED:
                stateStr = "DISCONNECTED";
                break;
            default:
                stateStr = "null";
                break;
        }
        return stateStr;
    }

    public void dispatchMessage(MelleLioMessage message) {
        Objects.toString(message);

        // Every handler that accepts the topic runs, not just the first. An exception from one is
        // logged, and the loop goes on with the next handler.
        for (MessageHandler handler : (List<MessageHandler>) handlers) {
            if (handler.canHandle(message.topic)) {
                try {
                    handler.handle(message);
                } catch (Exception e) {
                    Log.e("MelleLioWebSocket", "Error handling notification: " + message, e);
                    // Only the first 2 000 characters of the stack trace are sent to the remote
                    // logger.
                    logger.logError("RV_MSG_HANDLER_ERROR",
                            "MelleLioWebSocket - Error handling notification topic="
                                    + message.topic,
                            StringsKt.take(ExceptionsKt.stackTraceToString(e), 2_000)
                    );
                }
            }
        }
    }

    public boolean sendMessage(String message) {
        synchronized (this.lock) {
            WebSocket webSocketConnection = this.webSocket;

            // Sending needs both the CONNECTED state and a socket. The check and the send share
            // the lock, so disconnect cannot clear the socket in between. The result is OkHttp's
            // send result, which is false when the socket is closing or its outgoing queue is
            // full.
            if (this.connectionState != STATE_CONNECTED || webSocketConnection == null) {
                this.logger.logInfo("MelleLioWebSocket - Cannot send message: not connected", "");
                return false;
            } else {
                this.logger.logInfo("MelleLioWebSocket - Sending message: " + message, "");
                return webSocketConnection.send(message);
            }
        }
    }

    public void cancelTimeout() {
        // With no job set, this only clears the field.
        Job activeJob = this.timeoutJob;
        if (activeJob != null) {
            activeJob.cancel((java.util.concurrent.CancellationException) null);
        }

        this.timeoutJob = null;
    }
}
