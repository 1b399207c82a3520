/*
 * Suspends while it forwards every event from the activity's view-model flow to a
 * ViewerEventCollector created with mode 0.
 */
package app.core

import com.mellelio.androidplayer.ViewerActivity

/**
 * Subscribes to viewer events flow.
 */
class ActivationCollector(val viewerActivity: ViewerActivity) {
    suspend fun collect() {
        viewerActivity.viewModel.events.collect(ViewerEventCollector(viewerActivity, 0))
    }
}
