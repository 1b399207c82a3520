package app.provisioning

import android.app.Activity
import app.activation.state.ActivationDataState
import app.cec.TaskRunnable
import app.error.ErrorReporter
import app.session.SessionManager
import app.tasks.DispatchRunnable
import com.mellelio.androidplayer.activation.ActivationActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Follows the activation view model's state on the activation screen: while an id is being
 * validated the loader page shows; an accepted display id is stored for the environment and the
 * screen ends with RESULT_OK; an error shows on the start page.
 */
class ActivationStateCollector(
    private val activity: ActivationActivity,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The whole body is the collection, and collecting a StateFlow never completes, so this
     * returns only when the scope is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) = collect()

    @Suppress("UNCHECKED_CAST")
    suspend fun collect() {
        (activity.activationViewModel.stateFlow as StateFlow<ActivationDataState>).collect { state ->
            val displayId = state.displayId
            val error = state.error
            when {
                // The first matching branch wins: a display id beats an error, and an error beats
                // loading. A state with none of them does nothing.
                !displayId.isNullOrBlank() -> {
                    // saveDisplayId also hands the id to SessionManager (Settings.Global and the
                    // display-id provider).
                    activity.playerPreferences.saveDisplayId(SessionManager.environment, displayId)
                    // Only the first four characters of the id go to the log.
                    activity.logger.logImportant("ActivationActivity - Display activated", "displayId: '${displayId.take(4)}...'")
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
                // Through the web view's queue, as the loader page, so a refusal that comes before
                // the view is attached still shows after the loader.
                error != null -> activity.webView.post(DispatchRunnable(activity, 10, ErrorReporter.appendParam(activity.startUrl, "error", error)))
                // Also posted through the web view's queue, so the loader page loads in order with
                // the error page.
                state.isLoading -> activity.webView.post(TaskRunnable(16, activity.webView))
            }
        }
    }
}
