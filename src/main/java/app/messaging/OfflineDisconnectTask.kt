package app.messaging

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.delay

/**
 * Waits 30 seconds after the network went offline, then disconnects the messaging
 * socket if the network is still offline.
 */
internal class OfflineDisconnectTask(
    private val manager: ConnectionStateManager,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()


    suspend fun run() {
        delay(30_000L)
        
        // Re-checked after the wait, so a network that came back within 30 s leaves the socket
        // alone.
        val stillOffline = manager.active && !manager.hasValidatedInternet()
        if (!stillOffline) return
        
        // Only disconnect if not already disconnected
        val webSocketClient = manager.socketClient
        val currentState = webSocketClient.getConnectionState()
        if (currentState != WebSocketClient.STATE_DISCONNECTED) {
            manager.logger.logInfo(
                "ConnectionStateManager - Network offline for 30000ms; disconnecting messaging socket",
                "",
            )
            webSocketClient.disconnect("Network offline grace elapsed")
            // Backoff is scheduled only when this task actually disconnected.
            manager.scheduleReconnectBackoff()
        }
    }
}
