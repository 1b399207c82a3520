/*
 * Waits delayMillis, then asks the manager to check the connection state, but only if the manager
 * is active, has validated internet and the socket reports a disconnected state. Cancelling the
 * coroutine during the delay prevents the check.
 */
package app.messaging

import kotlinx.coroutines.delay

/**
 * Delayed connection check after backoff period.
 */
internal class DelayedConnectionCheck(
    private val delayMillis: Long,
    private val manager: ConnectionStateManager,
) {
    suspend fun run() {
        delay(delayMillis)
        val hasInternet = manager.active && manager.hasValidatedInternet()
        if (hasInternet) {
            val currentState = manager.socketClient.getConnectionState()
            if (ConnectionStateManager.isDisconnectedState(currentState)) {
                manager.checkConnectionState()
            } else {
                manager.socketClient.getConnectionState()
            }
        }
    }
}
