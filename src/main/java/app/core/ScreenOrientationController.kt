package app.core

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mellelio.androidplayer.ViewerActivity

/**
 * Turns the viewer to the page's orientation in degrees (0, 90, 180, 270). Type 1 rotates the
 * activity; type 0 (Chromecast, whose output cannot rotate) rotates the viewer's content instead,
 * sized for a quarter turn to the screen's height by its width and centred, so it fills the screen.
 */
class ScreenOrientationController(private val activity: Activity, private val controllerType: Int) {
    fun setOrientation(degrees: Int) {
        if (controllerType == 0) {
            // An activity that is not the viewer, or a viewer without a content view, is left
            // unchanged.
            val content = (activity as? ViewerActivity)?.contentView ?: return
            // Layout parameters and rotation must be changed on the UI thread.
            activity.runOnUiThread {
                val screen = activity.resources.displayMetrics
                // For 90 or 270, width and height are swapped. On a 1920x1080 screen the content
                // is laid out 1080 wide by 1920 high, so the turned view covers the screen.
                val quarterTurn = degrees == 90 || degrees == 270
                content.layoutParams = FrameLayout.LayoutParams(
                    if (quarterTurn) screen.heightPixels else ViewGroup.LayoutParams.MATCH_PARENT,
                    if (quarterTurn) screen.widthPixels else ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
                content.rotation = degrees.toFloat()
            }
            return
        }
        // Any other value, including 0 and negative values, gives landscape.
        activity.requestedOrientation = when (degrees) {
            90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
