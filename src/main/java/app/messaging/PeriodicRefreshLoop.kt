package app.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Manages periodic connection refresh loop.
 * Runs every 15 seconds to check connection state and sync network status.
 */
internal class PeriodicRefreshLoop(
    private val manager: ConnectionStateManager,
) {
    /**
     * Start periodic refresh loop
     */
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(15_000L)
            manager.checkConnectionState()
            // Reports no validated internet on every pass, every 15 seconds, whatever the real
            // network state.
            manager.onNetworkChanged(hasValidatedInternet = false)
        }
    }
}
