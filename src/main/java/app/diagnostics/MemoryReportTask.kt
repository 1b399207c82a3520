/*
 * Logs a snapshot of device and heap memory for the monitor's activity, or hands control back to
 * the monitor when mode is not 0. Memory figures come from ActivityManager and the monitor's
 * runtime. The web view's URL and title are added when the activity has a web view. The JSON
 * result goes to the monitor's logger.
 */
package app.diagnostics

import android.app.ActivityManager
import android.content.Context
import org.json.JSONObject

class MemoryReportTask(val monitor: PlayerMonitor, val mode: Int) : Runnable {
        override fun run() {
            // Mode 0 collects and logs a memory snapshot; any other mode hands back to the monitor.
            if (mode != 0) {
                monitor.reportMemory()
                return
            }
            val runtime = monitor.runtime
            val activity = monitor.activity
            try {
                // A destroyed or finishing activity ends reporting: the flag is cleared and every
                // pending callback on the handler is dropped, so no further snapshots are queued.
                if (activity.isDestroyed || activity.isFinishing) {
                    if (monitor.scheduled) {
                        monitor.scheduled = false
                        monitor.handler?.removeCallbacksAndMessages(null)
                        monitor.handler = null
                    }
                    return
                }
                val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(memoryInfo)
                val maxMemory = runtime.maxMemory()
                // Headroom left in the VM heap is max minus used, where used is total minus free;
                // for example, max 512 MB, total 200 MB and free 50 MB give 512 − 150 = 362 MB.
                val freeMemory = maxMemory - (runtime.totalMemory() - runtime.freeMemory())
                val payload = JSONObject()
                // A failed web view call is kept here, so the rest of the snapshot is still
                // logged.
                var accessError: Exception? = null
                payload.put("availableMemory", memoryInfo.availMem)
                payload.put("totalMemory", memoryInfo.totalMem)
                payload.put("vmTotalMemory", maxMemory)
                payload.put("vmFreeMemory", freeMemory)
                val webView = activity.webView
                if (webView != null) {
                    try {
                        val url = webView.url
                        payload.put("webViewUrl", url ?: "null")
                        val title = webView.title
                        payload.put("webViewTitle", title ?: "null")
                        // The low-memory flag is written only when a web view exists and its URL
                        // and title were read without error.
                        if (memoryInfo.lowMemory) {
                            payload.put("lowMemoryWarning", true)
                        }
                    } catch (exception: Exception) {
                        accessError = exception
                    }
                }
                if (accessError != null) {
                    payload.put("webViewAccessError", accessError.message)
                }
                // If anything earlier in the block throws, the outer catch swallows it and nothing
                // is logged.
                monitor.logger.logInfo("player available memory", payload.toString())
            } catch (ignored: Exception) {
            }
        }
    }
