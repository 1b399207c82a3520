/*
 * Exposes native player operations to the viewer web page through methods annotated with
 * JavascriptInterface. WebView runs those methods on its own background thread, not the UI thread,
 * so any work that touches the activity or the WebView is posted to the main thread, often as a
 * ViewerTask. In ViewerTask, mode 0 activates from USB, mode 1 clears localStorage, mode 2 loads
 * the viewer URL, and every other mode stops the watchdog and finishes the activity. The bridge
 * holds one piece of mutable state, the current display control. setDisplayControlConfiguration
 * replaces it, and turnDisplayOn and turnDisplayOff read it.
 */
package app.core

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.core.content.edit

import app.cec.DisplayControl
import app.cec.TaskRunnable
import app.device.control.CecControlFactory
import app.network.ConnectivityUtils
import app.session.SessionManager
import app.storage.StorageUtils
import app.viewer.EventBus

import com.mellelio.androidplayer.BasicAdminReceiver
import com.mellelio.androidplayer.ViewerActivity

import java.lang.reflect.InvocationTargetException

import org.json.JSONException

/**
 * JavaScript bridge between the viewer web page and the native app.
 */
class ViewerJsBridge (
    val activity: ViewerActivity,
    private val eventBus: EventBus,
    private val displayControlProvider: CecControlFactory,
    private val logger: RemoteLogger,
    private val playerPrefs: PlayerPreferences
) {
    private val viewerUiController: ViewerUiController =
        ViewerUiController(activity)
    /**
     * Stays null until a non-null configuration produces a control; both turn methods return early
     * while it is null.
     */
    private var displayControl: DisplayControl? = null
    /**
     * Starts as a no-op, so requestPlayerUpdate does nothing until another component assigns a
     * real updater.
     */
    @JvmField var updater: () -> Unit = {}

    fun evaluateScript(text: String) {
        // evaluateJavascript returns Unit whenever the WebView exists, so the let branch runs only
        // when webView is null.
        activity.webView?.evaluateJavascript(text, null) ?: let {
            Log.e(ViewerJsBridge::class.simpleName, "Could not evaluate script, no webview")
        }
    }

    fun postToMainThread(text: String) {
        // WebView calls must happen on the UI thread, so callers on the bridge thread use this
        // instead of evaluateScript.
        Handler(Looper.getMainLooper()).post { evaluateScript(text) }
    }

    @JavascriptInterface
    @Suppress("Unused")
    fun activateFromUsb() {
        activity.runOnUiThread(
            ViewerTask(
                jsBridge = this@ViewerJsBridge,
                mode = 0
            )
        )
    }

    @JavascriptInterface
    @Suppress("Unused")
    fun clearAllCachedDisplayId() {
        // The stored ids are cleared natively first, and then mode 1 clears the page's
        // localStorage on the main thread.
        playerPrefs.clearAllCachedDisplayId()
        Handler(Looper.getMainLooper()).post(
            ViewerTask(jsBridge = this@ViewerJsBridge, mode = 1)
        )
    }

    @JavascriptInterface
    @Suppress("unused")
    fun closeViewer() {
        Log.i(ViewerJsBridge::class.simpleName, "bridge closeViewer()")
        viewerUiController.activity.runOnUiThread(
            TaskRunnable(19, viewerUiController)
        )
    }

    @JavascriptInterface
    @Suppress("unused")
    fun getDisplayId(): String = playerPrefs.getDisplayId(SessionManager.environment)

    @JavascriptInterface
    @Suppress("Unused")
    fun isNetworkConnected(): Boolean {
        return ConnectivityUtils.isOnline(activity)
    }

    @JavascriptInterface
    @Suppress("Unused")
    fun launchActivation() {
        // Result code 101 is returned to whichever activity started the viewer before it closes.
        activity.setResult(101)
        activity.finish()
    }

    @JavascriptInterface
    @Suppress("Unused")
    fun loadViewer() {
        if (activity.webView != null) {
            // Posting to the WebView runs mode 2, the viewer URL load, on the UI thread.
            activity.webView?.post(
                ViewerTask(jsBridge = this@ViewerJsBridge, mode = 2)
            )
        } else {
            Log.e(ViewerJsBridge::class.simpleName, "Webview not initialized")
        }
    }

    @JavascriptInterface
    @Suppress("Unused")
    fun notifyOfRegularContent() {
        Log.i(ViewerJsBridge::class.simpleName, "bridge notifyOfRegularContent()")
        // Outside preview mode this does nothing. In preview mode, mode 3 reaches ViewerTask's
        // else branch, which stops the watchdog and finishes the activity.
        if (activity.isPreviewMode) {
            activity.runOnUiThread(ViewerTask(jsBridge = this@ViewerJsBridge, mode = 3))
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun openDateSettings() {
        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    @Suppress("unused")
    fun openNetworkSettings() {
        activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    @JavascriptInterface
    @Suppress("unused")
    fun refreshNetworkStatus() {
        // The refresher receives the same main-thread handler it is posted on.
        val handler = Handler(Looper.getMainLooper())
        handler.post(
            NetworkStatusRefresher(
                activity, handler
            )
        )
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestOtaUpdate() {
        Log.i(ViewerJsBridge::class.simpleName, "bridge RequestOtaUpdate()")
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestPlayerUpdate() {
        updater()
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestReboot() {
        // Three reboot routes are tried in turn: a shell reboot process, DevicePolicyManager with
        // BasicAdminReceiver as the admin component, and PowerManager. Each try catches its own
        // exception, so a failure in one still lets the next one run.
        val application = activity.getPlayerApplication().applicationContext
        try {
            ProcessBuilder("reboot")
                .redirectErrorStream(true)
                .start()
        } catch (e: Exception) {
            e.message
        }

        // Attempt to reboot as device admin
        try {
            val devicePolicyManager: DevicePolicyManager = application.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val compName: ComponentName = ComponentName(application, BasicAdminReceiver::class.java)
            devicePolicyManager.reboot(compName)
        } catch (e: Exception) {
            e.message
        }

        // Attempt to reboot using PowerManager
        try {
            val powerManager: PowerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.reboot(null)
        } catch (e: Exception) {
            e.message
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestRestart() {
        activity.getPlayerApplication().restart()
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestScreenshot(url: String, clientId: String) {
        Handler(Looper.getMainLooper()).post(
            ScreenshotTask(this@ViewerJsBridge, url, clientId)
        )
    }

    @JavascriptInterface
    @Suppress("unused")
    fun requestUpgrade() {
        activity.getPlayerApplication().upgrade()
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setAutoStartOnBoot(enabled: Boolean) {
        // apply writes asynchronously, so the method returns before the preference reaches disk.
        playerPrefs.preferences
            .edit()
            .putBoolean(playerPrefs.keyAutostartOnBoot, enabled)
            .apply()
    }

    @JavascriptInterface
    @Suppress("unused")
    @Throws(JSONException::class)
    fun setDisplayControlConfiguration(configuration: String?) {
        println("Display control configuring: $configuration")
        val configAsString =
            configuration ?: "null"
        val data = "configuration=$configAsString"
        logger.logDebug("Set display control configuration", data)
        // The old control is dropped first, so a null configuration, or one whose creation throws,
        // leaves no control configured.
        this.displayControl = null
        if (configuration == null) {
            logger.logDebug("Display control configuration cleared", "")
            return  // This call is only for resetting any configured handler
        }

        return try {
            // The factory gets the activity, the raw configuration string and the event bus; any
            // Throwable it raises is caught below.
            this.displayControl = displayControlProvider.createControl(activity, configuration, eventBus)
            val displayControlType: String =
                displayControl?.javaClass?.simpleName ?: "null"
            logger.logDebug("Display control created", "type=$displayControlType")
        } catch (ex: Throwable) {
            ex.printStackTrace()
            // The error JSON from StorageUtils gets the offending configuration added under
            // "configuration" before it is logged remotely.
            val errorText = StorageUtils.errorToJson(ex).apply {
                put("configuration", configuration)
            }.toString()
            logger.logError(
                "E000000107",
                "invalid display control configuration value",
                errorText
            )
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setDisplayId(displayId: String?) {
        // Display ids are stored per environment code, so the same call writes to a different slot
        // after setViewerEnvironment changes SessionManager.environment.
        val env = SessionManager.environment

        // Blank covers whitespace-only input such as "  ". The warning records the incoming and
        // current ids, but storing still goes ahead.
        if (displayId.isNullOrBlank()) {
            val currentDisplayId = playerPrefs.getDisplayId(env)
            val details = "source=JavascriptInterface.setDisplayId" +
                    ", incoming=${displayId?.let { "'$it'" } ?: "<null>"}" +
                    ", currentDisplayId='$currentDisplayId'"
            logger.logWarning("Attempt to save empty or null displayId", details)
        }

        // A null id is stored as an empty string, and a blank id is stored unchanged.
        playerPrefs.storeDisplayId(env, displayId.orEmpty())

        // Storing an id reports a pending finished activation, and both static flags are
        // reset so it is reported only once.
        if (ViewerActivity.activationCompleted && ViewerActivity.activationKind != null) {
            activity.getPlayerLogger().logInfo(
                "${ViewerActivity.activationKind} activation completed", ""
            )
            ViewerActivity.activationCompleted = false
            ViewerActivity.activationKind = null
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setHeartbeatInterval(interval: String) {
        // The page sends milliseconds as text, for example "30000" becomes 30000L. Text that is
        // not a number makes toLong throw NumberFormatException.
        val intervalMillis = interval.toLong()

        val heartbeatState = activity.heartbeatState

        // Only the first call with a positive interval while heartbeats are disabled sets the
        // interval. Later calls leave the stored interval as it is, and zero or negative values
        // never enable it.
        if (!heartbeatState.enabled && intervalMillis > 0) {
            heartbeatState.intervalMillis = intervalMillis
            heartbeatState.enabled = true

            val handler = Handler(Looper.getMainLooper())
            // HeartbeatTask mode 0 runs at once, and mode 1 runs after one interval, for example
            // 30000 ms later.
            handler.post(
                HeartbeatTask(
                    heartbeatState,
                    0
                )
            )
            handler.postDelayed(
                HeartbeatTask(
                    heartbeatState,
                    1
                ), heartbeatState.intervalMillis
            )
        }

        val heartbeatRunnable = activity.heartbeatTask
        // The activity's own heartbeat runnable is enabled once and then run directly on the
        // bridge thread, not posted.
        if (!heartbeatRunnable.isEnabled()) {
            heartbeatRunnable.setEnabled(true)
            heartbeatRunnable.run()
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setRemoteDebugModeOn() {
        // This only raises the activity's pending-reload flag; the activity acts on it elsewhere.
        activity.hasPendingReload = true
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setScreenOrientation(screenOrientation: Int) {
        when {
            (Build.MODEL ?: "").contains("Chromecast") -> {
                val chromecastOrientationController =
                    ScreenOrientationController(
                        activity,
                        controllerType = 0
                    )
                chromecastOrientationController.setOrientation(screenOrientation)
            }
            else -> {
                val basicOrientationController =
                    ScreenOrientationController(
                        activity,
                        controllerType = 1
                    )
                basicOrientationController.setOrientation(screenOrientation)
            }
        }
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setScreenSaverConfiguration(enabled: Boolean, delay: Int) {
        Log.i(ViewerJsBridge::class.simpleName, "bridge setScreenSaverConfiguration($enabled, $delay)")
    }

    @JavascriptInterface
    @Suppress("unused")
    fun setViewerEnvironment(
        environment: String,
        version: String?
    ) {
        // Clear previous viewer environment preference before setting a new one.
        playerPrefs.preferences.edit {
            // The old environment key is removed and the cached params are cleared before the new
            // value is written in a separate edit.
            remove(playerPrefs.keyViewerEnvironment)
        }
        playerPrefs.clearParams(playerPrefs.context)

        // Matching ignores case, so "STAGE" or "Staging" selects Staging, and any other text,
        // including "", selects Production.
        val env = when (environment.lowercase()) {
            "stage", "staging" -> ViewerEnvironment.Staging
            else -> ViewerEnvironment.Production
        }

        playerPrefs.preferences.edit {
            putString(
                playerPrefs.keyViewerEnvironment,
                when (env) {
                    ViewerEnvironment.Staging -> "stage"
                    ViewerEnvironment.Production -> "production"
                }
            )

            if (env == ViewerEnvironment.Staging) {
                putString(
                    playerPrefs.keyStagingEnvironmentNumber,
                    version?.trim()?.takeIf { it.isNotEmpty() } ?: "0"
                )
            }
        }

        // The session moves to code 1 or 2, which decides the slot that getDisplayId and
        // setDisplayId use.
        SessionManager.environment = env.code
        // A null version keeps the previous SessionManager.version.
        version?.let {
            SessionManager.version = it
        }

        // The viewer is reloaded so it picks up the new environment.
        loadViewer()
    }

    @JavascriptInterface
    @Suppress("unused")
    fun skipRolloutPercentage() {
        // commit writes synchronously, so the flag is on disk before skipRollout runs.
        playerPrefs.preferences.edit(commit = true) {
            putBoolean(playerPrefs.keyStageSkipRolloutPercentage, true)
        }
        activity.getPlayerApplication().skipRollout()
    }

    @JavascriptInterface
    @Suppress("unused")
    fun subscribeToScreenPowerStatusUpdates() {
        // Intentionally does nothing
    }

    @JavascriptInterface
    @Suppress("unused")
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun turnDisplayOff() {
        if (displayControl == null) {
            logger.logDebug("turnDisplayOff called with no display control configured", "")
            return // Turn off requested when nothing is configured
        }

        logger.logDebug("Display control turn off requested", "type=${displayControl?.javaClass?.simpleName}")
        // While the control reports a power-key window, the request is dropped and a warning goes
        // to the control's own logger.
        if (displayControl?.isWithinPowerKeyWindow() == true) {
            displayControl?.logger?.logWarning("Display control action ignored", "")
            return
        }

        displayControl?.turnOff()
    }

    @JavascriptInterface
    @Suppress("unused")
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun turnDisplayOn() {
        if (displayControl == null) {
            logger.logDebug("turnDisplayOn called with no display control configured", "")
            return // Turn on requested when nothing is configured
        }

        logger.logDebug("Display control turn on requested", "type=${displayControl?.javaClass?.simpleName}")
        // This mirrors turnDisplayOff: there is no action without a control, and a request inside
        // the power-key window is dropped.
        if (displayControl?.isWithinPowerKeyWindow() == true) {
            displayControl?.logger?.logWarning("Display control action ignored", "")
            return
        }

        displayControl?.turnOn()
    }
}

/** The viewer environments as the page names them, with their int codes (1 staging, 2 production). */
enum class ViewerEnvironment(val code: Int) {
    Staging(1),
    Production(2),
}
