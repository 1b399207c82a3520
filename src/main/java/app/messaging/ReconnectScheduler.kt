package app.messaging

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * After a 5 second delay, checks the connection once the reconnect backoff period has elapsed,
 * or schedules a delayed check for the remaining backoff time.
 */
internal class ReconnectScheduler(
    private val manager: ConnectionStateManager,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()


    suspend fun run() {
        delay(5_000L)
        
        val hasInternet = manager.active && manager.hasValidatedInternet()
        
        // Without validated internet nothing is scheduled; a later network change has to trigger
        // again.
        if (!hasInternet) return
        
        val webSocketClient = manager.socketClient
        val currentState = webSocketClient.getConnectionState()
        
        if (!ConnectionStateManager.isDisconnectedState(currentState)) {
            webSocketClient.getConnectionState()
            return
        }
        
        // Cancel any existing delayed check
        manager.monitorJob?.cancel()
        manager.monitorJob = null
        
        // Re-check one more time (state could have changed)
        val finalState = webSocketClient.getConnectionState()
        if (!ConnectionStateManager.isDisconnectedState(finalState)) {
            webSocketClient.getConnectionState()
            return
        }
        
        // Check if backoff period has elapsed
        val now = System.currentTimeMillis()
        // Example: nextReconnectTime 12000 ms past now gives a delayed check in 12000 ms; a past
        // time checks at once.
        val delayUntilNext = manager.nextReconnectTime - now
        
        if (delayUntilNext <= 0) {
            // Backoff period elapsed, proceed with check
            manager.checkConnectionState()
        } else {
            // Schedule check after remaining backoff period
            val delayedCheck = DelayedConnectionCheck(delayUntilNext, manager)
            // Stored so the next run of this scheduler can cancel it.
            manager.monitorJob = manager.coroutineScope.launch { delayedCheck.run() }
        }
    }
}
