package listeners;

import app.messaging.MelleLioMessage;
import app.messaging.PingHeartbeat;
import app.messaging.WebSocketClient;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONObject;

/**
 * The messaging socket's listener: marks the client connected and starts its heartbeat, answers
 * primus pings, and turns every other text frame ({"topic": ..., "data": {...}}) into a message
 * for the handlers.
 */
public final class WebSocketListenerAdapter extends WebSocketListener {
    private static final String PING = "primus::ping::";
    public final WebSocketClient client;

    public WebSocketListenerAdapter(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // After a reconnect, callbacks can still arrive from an older socket; only the current
        // socket may change the client's state.
        synchronized (client.lock) {
            if (!WebSocketClient.isCurrent(client, webSocket)) {
                return;
            }
            client.connectionState = 3;
            // Restarts the ping count for the new connection before the heartbeat begins.
            client.ticksSincePing = 0;
        }
        client.logState("Connected");
        // Cancelled before timeoutJob is replaced, so the earlier job is not left running without
        // a reference.
        client.cancelTimeout();
        client.timeoutJob = BuildersKt.launch(client.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new PingHeartbeat(client, null));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // A frame may arrive as a quoted JSON string: "\"primus::ping::17\"" becomes
        // primus::ping::17. The length check keeps a lone quote character as it is.
        String frame = text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
        if (frame.startsWith(PING)) {
            // A ping shows the link is alive. The count is reset under the lock that the client's
            // other state changes use.
            synchronized (client.lock) {
                client.ticksSincePing = 0;
            }
            // The pong echoes the ping's suffix: primus::ping::17 is answered with
            // primus::pong::17.
            webSocket.send("primus::pong::" + frame.substring(PING.length()));
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            // A missing topic becomes an empty string; missing or non-object data becomes an empty
            // map.
            client.dispatchMessage(new MelleLioMessage(json.optString("topic"), toMap(json.optJSONObject("data"))));
        } catch (Exception e) {
            // Only the first 200 characters of a bad frame are logged.
            client.logger.logWarning("MelleLioWebSocket - Unreadable message", text.length() > 200 ? text.substring(0, 200) : text);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Only a close of the current socket clears state; a close of an older socket is ignored.
        if (WebSocketClient.clearIfCurrent(client, webSocket)) {
            client.cancelTimeout();
            client.logState("Closed: " + reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (WebSocketClient.clearIfCurrent(client, webSocket)) {
            client.cancelTimeout();
            client.logState("Failure: " + t);
        }
    }

    /**
     * JSONObject.NULL becomes Java null. Nested objects and arrays stay JSON types. Keys keep the
     * order the iterator gives.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.opt(key);
                map.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return map;
    }
}
