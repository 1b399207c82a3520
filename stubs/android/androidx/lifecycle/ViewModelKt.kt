// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
@file:JvmName("ViewModelKt")
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private val scopes = java.util.WeakHashMap<ViewModel, CoroutineScope>()

/** A scope that ends with the view model. */
val ViewModel.viewModelScope: CoroutineScope
    get() = synchronized(scopes) {
        scopes.getOrPut(this) {
            val scope = object : CoroutineScope, Closeable {
                override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate
                override fun close() = cancel()
            }
            addCloseable(scope)
            scope
        }
    }
