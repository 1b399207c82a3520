// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
@file:JvmName("PausingDispatcherKt")
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Runs the block once the owner is at least started. */
suspend fun <T> LifecycleOwner.whenStarted(block: suspend CoroutineScope.() -> T): T {
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        suspendCancellableCoroutine<Unit> { continuation ->
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (source.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        source.lifecycle.removeObserver(this)
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                }
            })
        }
    }
    // Once started, the block is not paused when the owner stops, unlike the library.
    return coroutineScope(block)
}
