package app.messaging

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Manages periodic connection refresh loop.
 * Runs every 15 seconds to check connection state and sync network status.
 */
internal class PeriodicRefreshLoop(
    private val manager: ConnectionStateManager,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    /**
     * Start periodic refresh loop
     */
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(15_000L)
            manager.checkConnectionState()
            // Re-reads the network every 15 seconds; it acts only when validation changed.
            manager.onNetworkChanged(false)
        }
    }
}
