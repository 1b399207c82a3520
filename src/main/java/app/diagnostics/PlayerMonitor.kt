package app.diagnostics

import android.os.Handler
import android.os.Looper
import app.core.RemoteLogger
import com.mellelio.androidplayer.ViewerActivity

/**
 * Reports the player's memory and the viewer WebView's state to the remote log, at start and then
 * every [INTERVAL_MS] while the viewer lives.
 */
class PlayerMonitor(
    @JvmField val activity: ViewerActivity,
    @JvmField val logger: RemoteLogger,
) {
    @JvmField val runtime: Runtime = Runtime.getRuntime()
    @JvmField var scheduled = false
    @JvmField var handler: Handler? = null

    fun start() {
        // A second start is ignored, so only one report chain runs.
        if (scheduled) return
        scheduled = true
        handler = Handler(Looper.getMainLooper())
        reportMemory()
    }

    /** Takes one report now and schedules the next. */
    fun reportMemory() {
        // With no handler, start has not run yet and nothing is reported.
        val current = handler ?: return
        MemoryReportTask(this, 0).run()
        // The next report is posted only while scheduled is true. Clearing the flag ends the chain
        // after the current report.
        if (scheduled) current.postDelayed(MemoryReportTask(this, 1), INTERVAL_MS)
    }

    companion object {
        /**
         * 15 minutes, which is 900000 ms.
         */
        const val INTERVAL_MS = 15 * 60_000L
    }
}
