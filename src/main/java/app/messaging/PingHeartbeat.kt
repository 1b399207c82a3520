/*
 * Every 45 seconds while the client is connected, raises the client's ticksSincePing under
 * webSocket.lock; once the count passes 3, sends a pong on the socket captured under that lock. A
 * successful send keeps the socket and holds the counter at 4. A failed send clears the client's
 * socket and state, closes and cancels the captured socket, and ends the loop. Shared client
 * fields are read and written only under the lock, while sending and closing happen outside it.
 */
package app.messaging

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Heartbeat monitoring for WebSocket connection.
 *
 * Every 45 seconds, while connected, the count of ticks since the last server ping is raised.
 * Once it exceeds 3, a pong probe is written: if the write succeeds the socket stays open,
 * otherwise it is closed.
 */
internal class PingHeartbeat(
    private val webSocket: WebSocketClient,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        if (!scope.isActive) return
        
        while (scope.isActive) {
            delay(45_000L)
            
            // The socket is captured here so the later send targets this exact socket even if the
            // client has since replaced it.
            val probeSocket = synchronized(webSocket.lock) {
                val socket = webSocket.webSocket
                val state = webSocket.connectionState
                if (state != WebSocketClient.STATE_CONNECTED || socket == null) {
                    null
                } else {
                    webSocket.ticksSincePing++
                    if (webSocket.ticksSincePing > 3) {
                        socket
                    } else {
                        null
                    }
                }
            }
            
            if (probeSocket != null) {
                // Send PONG with direct WebSocket reference (connection state may have changed)
                val pongMessage = buildString {
                    append("primus::pong::")
                    append(System.currentTimeMillis())
                }
                
                // A false return and a thrown exception both count as a failed probe.
                val pongSent = try {
                    probeSocket.send(pongMessage)
                } catch (e: Exception) {
                    webSocket.logger.logError(
                        "PONG_EXCEPTION_ERROR",
                        "MelleLioWebSocket - Heartbeat probe (pong retry) send threw exception",
                        e.stackTraceToString()
                    )
                    false
                }
                
                if (pongSent) {
                    webSocket.logger.logInfo(
                        "MelleLioWebSocket - Server ping timeout, but probe write succeeded; keeping socket open",
                        "",
                    )
                    synchronized(webSocket.lock) {
                        // Clamping to 4 means the next tick raises the count to 5, so a probe is
                        // sent on every following tick until the counter is reset.
                        if (webSocket.webSocket == probeSocket && webSocket.ticksSincePing > 3) {
                            webSocket.ticksSincePing = 4
                        }
                    }
                } else {
                    // PONG failed - connection is truly dead, close it
                    webSocket.logger.logWarning(
                        "MelleLioWebSocket - Server ping timeout and probe write failed; closing socket",
                        "",
                    )
                    val socketToClose = synchronized(webSocket.lock) {
                        // Only the socket that was probed is torn down, so a socket installed by a
                        // reconnect in the meantime is left alone.
                        if (webSocket.webSocket == probeSocket) {
                            webSocket.webSocket = null
                            webSocket.connectionState = WebSocketClient.STATE_DISCONNECTED
                            probeSocket
                        } else {
                            null
                        }
                    }
                    if (socketToClose != null) {
                        webSocket.timeoutJob = null
                        socketToClose.close(1000, "Ping timeout - probe write failed")
                        socketToClose.cancel()
                        webSocket.logState("Ping timeout - probe write failed")
                        // The loop ends only after this socket is closed; if the client had
                        // already swapped sockets, the loop keeps running.
                        break
                    }
                }
            }
        }
    }
}
