package app.core

import com.mellelio.androidplayer.watchdog.AppWatchdogService

/**
 * UI work posted by [ViewerJsBridge], selected by [mode].
 */
class ViewerTask(
    val jsBridge: ViewerJsBridge,
    val mode: Int
) : Runnable {

    /**
     * Modes 0 to 2 map to fixed actions, and any other value closes the viewer, which is how mode
     * 3 from notifyOfRegularContent ends preview mode.
     */
    override fun run() {
        when (mode) {
            0 -> {
                jsBridge.activity.activateFromUsb()
            }

            1 -> {
                jsBridge.evaluateScript("localStorage.clear()")
            }

            2 -> {
                jsBridge.activity.loadViewerUrl()
            }

            else -> {
                // Stop the watchdog before closing the viewer
                AppWatchdogService.stop(jsBridge.activity)
                // The watchdog is stopped first so it does not treat this deliberate finish as a
                // crash and relaunch the viewer.
                jsBridge.activity.finish()
            }
        }
    }
}
