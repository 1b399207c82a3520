package app.core

import android.app.Activity
import android.content.pm.ActivityInfo
import com.mellelio.androidplayer.ViewerActivity

/**
 * Turns the viewer to the page's orientation in degrees (0, 90, 180, 270). Type 1 rotates the
 * activity; type 0 (Chromecast, whose output cannot rotate) rotates the viewer's content instead.
 */
class ScreenOrientationController(private val activity: Activity, private val controllerType: Int) {
    fun setOrientation(degrees: Int) {
        if (controllerType == 0) {
            (activity as? ViewerActivity)?.contentView?.rotation = degrees.toFloat()
            return
        }
        activity.requestedOrientation = when (degrees) {
            90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
