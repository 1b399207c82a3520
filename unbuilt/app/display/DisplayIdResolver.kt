/*
 * Combines several unrelated helpers in one class. The constructor that runs sets kind and stores
 * its inputs in five untyped fields whose meaning depends on that constructor, and each method
 * casts those fields back to the types it needs. The no-argument form builds an HTTP request from
 * a method, headers, a URL and an optional body. The four-producer form creates and caches a
 * ViewModel on first use. The string form describes a provider request, and the channel form
 * precomputes byte offsets. The LayoutDispatcher form queues adapter update ops, translates
 * positions through postponed ops and dispatches them using pooled op objects. A casting method
 * called on an instance built by a different constructor meets fields of another type, or null,
 * and throws at the cast.
 */
package app.display

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.activation.state.ActivationIdType
import app.cec.ActivationState
import app.core.PlayerPreferences
import app.core.RemoteLogger
import app.http.DisplayIdResult
import app.http.ResponseParser
import app.http.Success
import app.http.ValidationError
import app.layout.LayoutDispatcher
import app.layout.LayoutOp
import app.layout.OpReorderer
import app.media.ChannelSource
import app.media.buffer.ChannelBuffer
import app.media.format.ChannelLayout
import app.net.HeaderBuilder
import app.net.HttpRequest
import app.net.HttpUrlHolder
import app.net.RequestBody
import app.net.UrlBuilder
import app.net.checkName
import app.net.checkValue
import app.net.permitsRequestBody
import app.session.DisplayIdClient
import app.util.ObjectPool
import app.util.ProviderSource
import app.util.systemProperty
import app.util.trimToNull
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Collections
import java.util.Properties
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class DisplayIdResolver {
    /**
     * Records which constructor ran: 0 provider request, 1 HTTP request or marker, 2 ViewModel, 3
     * layout ops, 5 channel offsets. Only toString reads it.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the tags map (1), the cached ViewModel (2), the certificate lists (0), the op
     * reorderer (3) or a channel buffer (5).
     */
    @JvmField
    var displayRepository: Any? = null

    /**
     * Holds the HTTP method (1), the ViewModel class (2), the provider authority (0), the op pool
     * (3) or the channel source (5).
     */
    @JvmField
    var preferences: Any? = null

    /**
     * Holds the header builder (1), the factory producer (2), the query (0), the postponed op list
     * (3) or the channel offsets (5).
     */
    @JvmField
    var displayIdStore: Any? = null

    /**
     * Holds the parsed URL (1, set by setUrl), the store producer (2), the provider package (0),
     * the pending op list (3) or the request body (5).
     */
    @JvmField
    var responseParser: Any? = null

    /**
     * Holds the request body (1, set by get), the extras producer (2), the joined id string (0),
     * the dispatcher callback (3) or the channel index array (5).
     */
    @JvmField
    var provider: Any? = null

    /**
     * Sets only kind and leaves every field null, so any method that casts a field to a non-null
     * type throws.
     */
    constructor(marker: Boolean) {
        kind = 1
    }

    constructor(source: ChannelSource, layout: ChannelLayout, body: RequestBody) {
        kind = 5
        preferences = source
        responseParser = body
        displayRepository = ChannelBuffer()
        // The channel list is either just the selected channel or every index from 0 to
        // channelCount - 1.
        provider = if (!layout.allChannels) {
            intArrayOf(layout.selectedChannel)
        } else {
            IntArray(layout.channelCount.toInt()) { it }
        }
        val channels = provider as IntArray
        val offsets = LongArray(channels.size)
        displayIdStore = offsets
        for (index in channels.indices) {
            // Each offset is (channel * stride + startOffset) * bytesPerUnit; for example channel
            // 2, stride 4, startOffset 1 and bytesPerUnit 2 give (8 + 1) * 2 = 18.
            offsets[index] = (channels[index] * layout.stride + layout.startOffset) * layout.bytesPerUnit
        }
    }

    constructor(
        viewModelClass: KClass<*>,
        storeProducer: () -> ViewModelStore,
        factoryProducer: () -> ViewModelProvider.Factory,
        extrasProducer: () -> CreationExtras
    ) {
        // Only stores the four producers; none of them is called before getOrCreateService.
        kind = 2
        preferences = viewModelClass
        responseParser = storeProducer
        displayIdStore = factoryProducer
        provider = extrasProducer
    }

    constructor(providerAuthority: String, providerPackage: String, query: String?, certificates: List<List<ByteArray>>) {
        kind = 0
        preferences = providerAuthority
        responseParser = providerPackage
        displayIdStore = query
        displayRepository = certificates
        // Joins the three parts with "-", e.g. "auth-pkg-null" when query is null.
        provider = "$providerAuthority-$providerPackage-$query"
    }

    constructor(callback: LayoutDispatcher) {
        kind = 3
        preferences = ObjectPool<LayoutOp>(30)
        responseParser = ArrayList<LayoutOp>()
        displayIdStore = ArrayList<LayoutOp>()
        provider = callback
        displayRepository = OpReorderer(29, this)
    }

    /**
     * Starts with GET, an empty tags map and a header builder. The URL stays null until setUrl and
     * the body until get.
     */
    constructor() {
        kind = 1
        displayRepository = LinkedHashMap<Class<*>, Any>()
        preferences = "GET"
        displayIdStore = HeaderBuilder(0)
    }

    /**
     * Throws IllegalStateException "url == null" if setUrl was never called. Tags are copied into
     * a new unmodifiable map, so later changes to this builder's map do not reach the built
     * request.
     */
    fun catchFallbackToNetworkError(): HttpRequest {
        val urlItems = checkNotNull(responseParser as HttpUrlHolder?) { "url == null" }
        val tags = displayRepository as LinkedHashMap<Class<*>, Any>

        return HttpRequest(
            urlItems,
            preferences as String,
            (displayIdStore as HeaderBuilder).build(),
            provider as RequestBody?,
            if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags))
        )
    }

    /**
     * Reports whether any postponed add (cmd 1) or move (cmd 8) lands on the given post-layout
     * position. Each op's positions are carried forward only through the ops after it (index + 1).
     * For a move, the destination held in itemCount is tested; for an add, every added position is
     * tested.
     */
    fun isPositionChanged(position: Int): Boolean {
        val postponed = displayIdStore as ArrayList<LayoutOp>
        val size = postponed.size
        for (index in 0 until size) {
            val op = postponed[index]

            if (op.cmd == 8) {
                if (getPostLayoutPosition(op.itemCount, index + 1) == position) return true
            } else if (op.cmd == 1) {
                val until = op.positionStart + op.itemCount
                for (offset in op.positionStart until until) {
                    if (getPostLayoutPosition(offset, index + 1) == position) return true
                }
            }
        }
        return false
    }

    /**
     * Postponed ops are only reported to the callback, since their position effects were applied
     * when they were added. Pending ops are reported and also applied: 1 add, 2 remove, 4 update,
     * 8 move. After each list is processed, its ops go back to the pool and the list is cleared.
     */
    fun dispatchPendingUpdates() {
        val callback = provider as LayoutDispatcher
        val postponed = displayIdStore as ArrayList<LayoutOp>

        val size = postponed.size
        for (i in 0 until size) {
            callback.dispatchUpdate(postponed[i])
        }
        dispatchFirstPassRecycle(postponed)

        val pending = responseParser as ArrayList<LayoutOp>
        val size2 = pending.size
        for (i in 0 until size2) {
            val op = pending[i]

            when (op.cmd) {
                1 -> {
                    callback.dispatchUpdate(op)
                    callback.offsetPositionsForAdd(op.positionStart, op.itemCount)
                }
                2 -> {
                    callback.dispatchUpdate(op)
                    val positionStart = op.positionStart
                    val itemCount = op.itemCount
                    val recyclerView = callback.recyclerView
                    // Same handling as a first-pass remove in dispatchFirstPassOp, but applied at
                    // the op's own start.
                    recyclerView.O(positionStart, itemCount, true)
                    recyclerView.f0 = true
                    recyclerView.c0.c += itemCount
                }
                4 -> {
                    callback.dispatchUpdate(op)
                    callback.markViewHoldersUpdated(op.positionStart, op.itemCount)
                }
                8 -> {
                    callback.dispatchUpdate(op)
                    callback.offsetPositionsForMove(op.positionStart, op.itemCount)
                }
            }
        }
        dispatchFirstPassRecycle(pending)
    }

    /**
     * Maps each position of a remove or update back through the postponed ops and dispatches one
     * op for each run that stays contiguous. For example, a remove at 5 of 3 items with no
     * postponed ops maps 5 each time, so it grows into one run and dispatches remove(5, 3).
     * updateOp goes back to the pool before the last run is dispatched, so callers must not reuse
     * it afterwards.
     */
    fun dispatchFirstPass(updateOp: LayoutOp) {
        if (updateOp.cmd == 1 || updateOp.cmd == 8) {
            throw IllegalArgumentException("should not dispatch add or move for pre layout")
        }
        var tmpStart = applyOpToPosition(updateOp.positionStart, updateOp.cmd)
        var offsetPositionForPartial = updateOp.positionStart
        // Removed items keep sliding into the same index, updated items advance by one.
        val positionMultiplier = when (updateOp.cmd) {
            2 -> 0
            4 -> 1
            else -> throw IllegalArgumentException("op should be remove or update.$updateOp")
        }
        var tmpCnt = 1
        val pool = preferences as ObjectPool<LayoutOp>
        var i = 1
        while (i < updateOp.itemCount) {
            val pos = applyOpToPosition(updateOp.positionStart + positionMultiplier * i, updateOp.cmd)
            val continuous = when (updateOp.cmd) {
                2 -> pos == tmpStart
                4 -> pos == tmpStart + 1
                else -> false
            }
            if (continuous) {
                tmpCnt++
            } else {
                val tmp = getOp(updateOp.cmd, tmpStart, tmpCnt)
                dispatchFirstPassOp(tmp, offsetPositionForPartial)
                pool.release(tmp)
                if (updateOp.cmd == 4) {
                    // Only updates advance the partial offset, because removed items leave the
                    // next run starting at the same place.
                    offsetPositionForPartial += tmpCnt
                }
                tmpCnt = 1
                tmpStart = pos
            }
            i++
        }
        pool.release(updateOp)
        if (tmpCnt > 0) {
            val tmp2 = getOp(updateOp.cmd, tmpStart, tmpCnt)
            dispatchFirstPassOp(tmp2, offsetPositionForPartial)
            pool.release(tmp2)
        }
    }

    /**
     * Applies the op at positionStart, the offset computed by dispatchFirstPass, rather than at
     * the op's own start. Add and move throw here.
     */
    fun dispatchFirstPassOp(op: LayoutOp, positionStart: Int) {
        val callback = provider as LayoutDispatcher
        callback.dispatchUpdate(op)

        when (op.cmd) {
            2 -> {
                val itemCount = op.itemCount
                val recyclerView = callback.recyclerView
                recyclerView.O(positionStart, itemCount, true)
                recyclerView.f0 = true
                recyclerView.c0.c += itemCount
            }
            4 -> callback.markViewHoldersUpdated(positionStart, op.itemCount)
            else -> throw IllegalArgumentException("only remove and update ops can be dispatched in first pass")
        }
    }

    /**
     * Carries a position forward through the postponed ops from firstPostponedItem onward,
     * returning -1 if a remove covers it. For position 5: remove(2, 2) gives 3, remove(4, 3) gives
     * -1, add(1, 2) gives 7, and an update leaves it unchanged.
     */
    fun getPostLayoutPosition(position: Int, firstPostponedItem: Int): Int {
        var pos = position
        val postponed = displayIdStore as ArrayList<LayoutOp>
        val size = postponed.size
        for (index in firstPostponedItem until size) {
            val op = postponed[index]
            // For a move, positionStart is the source and itemCount the destination. The moved
            // item takes the destination; any other position drops by one past the source and
            // rises by one at or past the destination. For example, move 2 to 6 turns 4 into 3.
            if (op.cmd == 8) {
                if (op.positionStart == pos) {
                    pos = op.itemCount
                } else {
                    if (op.positionStart < pos) {
                        pos--
                    }
                    if (op.itemCount <= pos) {
                        pos++
                    }
                }
            } else if (op.positionStart <= pos) {
                if (op.cmd == 2) {
                    if (pos < op.positionStart + op.itemCount) {
                        return -1
                    }
                    pos -= op.itemCount
                } else if (op.cmd == 1) {
                    pos += op.itemCount
                }
            }
        }
        return pos
    }

    /**
     * On the first call, builds a ViewModelProvider from the producers, invoking the factory, then
     * the store, then the extras. It caches the ViewModel in displayRepository, so later calls
     * invoke no producer.
     */
    fun getOrCreateService(): Any {
        var cached = displayRepository as ViewModel?
        if (cached == null) {
            val factory = (displayIdStore as () -> ViewModelProvider.Factory).invoke()
            val store = (responseParser as () -> ViewModelStore).invoke()
            val viewModelProvider = ViewModelProvider(store, factory, (provider as () -> CreationExtras).invoke())
            cached = viewModelProvider.get((preferences as KClass<ViewModel>).java)
            displayRepository = cached
        }
        return cached
    }

    /**
     * True while pending ops wait for dispatchPendingUpdates.
     */
    fun hasPendingUpdates(): Boolean = (responseParser as ArrayList<*>).size > 0

    /**
     * Only kind 0 gets custom text: authority, package, query and each certificate list with
     * Base64 entries. Every other kind falls back to Any.toString. The loop ends only through the
     * return once all lists are printed.
     */
    override fun toString(): String {
        when (kind) {
            0 -> {
                val builder = StringBuilder()
                builder.append(
                    "FontRequest {mProviderAuthority: ${preferences as String?}, mProviderPackage: " +
                            "${responseParser as String?}, mQuery: ${displayIdStore as String?}, mCertificates:"
                )

                var index = 0
                while (true) {
                    val certificates = displayRepository as List<List<ByteArray>>
                    if (index >= certificates.size) {
                        return builder.append("}mCertificatesArray: 0").toString()
                    }
                    builder.append(" [")
                    val certs = certificates[index]
                    for (cert in certs) {
                        builder.append(" \"")
                        builder.append(
                            Base64.encodeToString(
                                cert,
                                Base64.DEFAULT
                            )
                        )
                        builder.append("\"")
                    }
                    builder.append(" ]")
                    index++
                }
            }
            else -> return super.toString()
        }
    }

    /**
     * Validates the name and value, then replaces every earlier header of that name; after
     * add("Accept", "a") and add("Accept", "b"), only "b" is left.
     */
    fun add(name: String, value: String) {
        val headers = displayIdStore as HeaderBuilder
        name.checkName()
        value.checkValue(name)
        headers.removeAll(name)
        headers.addLenient(name, value)
    }

    /**
     * Sets the method and body together. POST, PUT, PATCH, PROPPATCH and REPORT require a body,
     * and a body is rejected for methods that permitsRequestBody refuses. A failed require throws
     * IllegalArgumentException before either field changes.
     */
    fun get(method: String, body: RequestBody?) {
        require(method.isNotEmpty()) { "method.isEmpty() == true" }
        if (body == null) {
            require(method != "POST" && method != "PUT" && method != "PATCH" && method != "PROPPATCH" && method != "REPORT") { "method $method must have a request body." }
        } else {
            require(permitsRequestBody(method)) { "method $method must not have a request body." }
        }
        preferences = method
        provider = body
    }

    /**
     * Reuses a pooled op when one is available and allocates one otherwise. In both cases all
     * three fields are overwritten, so nothing from an earlier use is left.
     */
    fun getOp(type: Int, positionStart: Int, itemCount: Int): LayoutOp {
        val op = (preferences as ObjectPool<LayoutOp>).acquire()
        return if (op == null) {
            val created = LayoutOp()
            created.cmd = type
            created.positionStart = positionStart
            created.itemCount = itemCount
            created
        } else {
            op.cmd = type
            op.positionStart = positionStart
            op.itemCount = itemCount
            op
        }
    }

    /**
     * Records the op as postponed and applies its position effect at once. For a remove, this path
     * passes false to the view call and skips the itemCount addition that the pending path in
     * dispatchPendingUpdates makes.
     */
    fun addAndDispatchOp(op: LayoutOp) {
        (displayIdStore as ArrayList<LayoutOp>).add(op)
        val callback = provider as LayoutDispatcher
        when (op.cmd) {
            1 -> callback.offsetPositionsForAdd(op.positionStart, op.itemCount)
            2 -> {
                val recyclerView = callback.recyclerView
                recyclerView.O(op.positionStart, op.itemCount, false)
                recyclerView.f0 = true
            }
            4 -> callback.markViewHoldersUpdated(op.positionStart, op.itemCount)
            8 -> callback.offsetPositionsForMove(op.positionStart, op.itemCount)
            else -> throw IllegalArgumentException("Unknown update op type for $op")
        }
    }

    /**
     * Returns every op in the list to the pool and empties the list; callers must not keep
     * references to those ops afterwards.
     */
    fun dispatchFirstPassRecycle(caches: ArrayList<LayoutOp>) {
        val size = caches.size
        for (i in 0 until size) {
            (preferences as ObjectPool<LayoutOp>).release(caches[i])
        }
        caches.clear()
    }

    /**
     * Walks the postponed ops from newest to oldest. It maps the position back to where it was
     * before each op, and shifts each op's bounds by one to make room for the incoming add (cmd 1)
     * or remove (cmd 2). For example, with cmd 2 and one postponed add(2, 3), position 6 maps back
     * to 3, and the add stays unchanged because its start is below the position.
     */
    fun applyOpToPosition(position: Int, cmd: Int): Int {
        var pos = position
        val postponed = displayIdStore as ArrayList<LayoutOp>
        for (index in postponed.size - 1 downTo 0) {
            val op = postponed[index]

            if (op.cmd == 8) {
                val start = op.positionStart
                val end = op.itemCount
                val startPos: Int
                val endPos: Int

                if (start < end) {
                    startPos = start
                    endPos = end
                } else {
                    startPos = end
                    endPos = start
                }

                if (pos >= startPos && pos <= endPos) {
                    // When start <= end, a position inside the move's range moves up by one and
                    // the destination end shifts. When start > end, the position moves down by one
                    // and the source end shifts.
                    if (startPos == start) {
                        if (cmd == 1) {
                            op.itemCount = end + 1
                        } else if (cmd == 2) {
                            op.itemCount = end - 1
                        }
                        pos++
                    } else {
                        if (cmd == 1) {
                            op.positionStart = start + 1
                        } else if (cmd == 2) {
                            op.positionStart = start - 1
                        }
                        pos--
                    }
                } else if (pos < start) {
                    if (cmd == 1) {
                        op.positionStart = start + 1
                        op.itemCount = end + 1
                    } else if (cmd == 2) {
                        op.positionStart = start - 1
                        op.itemCount = end - 1
                    }
                }
            } else {
                val start = op.positionStart
                if (start <= pos) {
                    if (op.cmd == 1) {
                        pos -= op.itemCount
                    } else if (op.cmd == 2) {
                        pos += op.itemCount
                    }
                } else if (cmd == 1) {
                    op.positionStart = start + 1
                } else if (cmd == 2) {
                    op.positionStart = start - 1
                }
            }
        }
        // Runs after all the shifts. Going backwards keeps removeAt from skipping entries, and it
        // drops moves whose ends met or went negative, and other ops left with no items.
        for (index in postponed.size - 1 downTo 0) {
            val op = postponed[index]
            val pool = preferences as ObjectPool<LayoutOp>
            if (op.cmd == 8) {
                if (op.itemCount == op.positionStart || op.itemCount < 0) {
                    postponed.removeAt(index)
                    pool.release(op)
                }
            } else if (op.itemCount <= 0) {
                postponed.removeAt(index)
                pool.release(op)
            }
        }
        return pos
    }

    fun setUrl(url: String) {
        var finalUrl = url
        if (url.startsWith("ws:", ignoreCase = true)) {
            finalUrl = "http:" + url.substring(3)
        } else if (url.startsWith("wss:", ignoreCase = true)) {
            finalUrl = "https:" + url.substring(4)
        }
        val builder = UrlBuilder()
        builder.parse(null, finalUrl)
        responseParser = builder.build()
    }

}
