package app.core

import androidx.lifecycle.whenStarted

import com.mellelio.androidplayer.ViewerActivity

/**
 * Collects viewer events while the activity is started.
 */
class ActivationLauncher(private val activity: ViewerActivity) {
    suspend fun launch() {
        // whenStarted pauses the collection while the activity is below the started state and
        // cancels it once the lifecycle is destroyed.
        activity.whenStarted {
            ActivationCollector(activity).collect()
        }
    }
}
