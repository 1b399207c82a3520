/*
 * Runs a suspending block and reruns it after a growing, jittered delay while its error passes
 * isRetryable and retries remain; any other error is rethrown.
 */
package app.analytics

import kotlinx.coroutines.delay
import kotlin.random.Random

object BackoffRetry {

    suspend fun <T> retryWithBackoff(
        retry: Int = 3, delayMs: Long = 2000L,
        isRetryable: (Throwable) -> Boolean = { false },
        block: suspend () -> T,
    ): T {
        var attempt = 0
        var backoff = delayMs
        while (true) {
            try {
                return block()
            } catch (err: Throwable) {
                if (isRetryable(err) && attempt < retry) {
                    attempt++
                    // up to one second of random jitter on top of the backoff
                    delay(backoff + Random.nextLong(1000L))
                    // With retry 3 and delayMs 2000, the waits are about 2000, 4000 and 8000 ms
                    // plus jitter, and the fourth failure is thrown.
                    backoff *= 2
                    continue
                }
                throw err
            }
        }
    }
}
