/*
 * Handles "content-json-file-update" messages by checking the filePath and displayId fields,
 * dropping messages meant for other displays and, when the message asks for it, those arriving
 * within the cooldown after the last fetch; it then queues the file path on a single-thread
 * executor through DispatchRunnable. downloadContentJson performs an HTTP GET and parses the body
 * as a JSON object, returning null after logging on any failure. applyDisplaySettings copies
 * fields from the "display" object into shared preferences. lastFetchTime is the state shared
 * between threads.
 */
package app.messaging

import android.content.Context
import android.util.Log
import app.core.PlayerPreferences
import app.core.RemoteLogger
import app.session.SessionManager
import app.tasks.DispatchRunnable
import com.mellelio.androidplayer.R
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Handler for "content-json-file-update" messages from the messaging service.
 *
 * On message → check display id → skip if requested and recently fetched → download → apply display settings.
 */
class ContentJsonHandler(
    context: Context,
    private val settings: PlayerPreferences,
    @JvmField val analytics: RemoteLogger
) : MessageHandler {
    /**
     * Having one worker thread means queued tasks run one at a time, in the order handle submitted
     * them.
     */
    @JvmField val executor = Executors.newSingleThreadExecutor(
        ContentJsonThreadFactory()
    )

    /**
     * A value of 0 means no fetch has been recorded, and the cooldown check below then never
     * skips.
     */
    @Volatile
    @JvmField var lastFetchTime = 0L

    companion object {
        private const val TAG = "ContentJsonChangeHandler"
        private const val CONFIG_SYNC_COOLDOWN_MS = 300_000L // 5 minutes
    }

    override fun canHandle(topic: String): Boolean {
        return topic == "content-json-file-update"
    }

    override fun handle(message: MelleLioMessage) {
        message.toString()

        val data = message.data

        // `as? String` yields null for absent or non-string values, so a numeric displayId is
        // treated as missing.
        val filePath = data["filePath"] as? String
        val displayId = data["displayId"] as? String

        if (filePath.isNullOrBlank()) {
            Log.e(TAG, "Missing filePath in content.json update message")
            return
        }
        if (displayId.isNullOrBlank()) {
            Log.e(TAG, "Missing displayId in content.json update message")
            return
        }

        val myDisplayId = settings.getDisplayId(SessionManager.environment)

        // A blank local id drops every message silently, unlike the logged missing-field cases
        // above.
        if (myDisplayId.isBlank() || displayId != myDisplayId) return

        // Cooldown: when requested, skip if content.json was fetched recently
        val skipIfRecentlyFetched = data["skipIfRecentlyFetched"] as? Boolean ?: false
        // The flag is false when it is absent or not a real Boolean; a string "true" does not
        // enable the cooldown.
        if (skipIfRecentlyFetched) {
            val lastFetch = lastFetchTime
            // Example: lastFetch=1,000,000 and now=1,200,000 gives 200,000 < 300,000, so the
            // message is skipped; at now=1,300,000 the difference is not less than 300,000, so it
            // is processed.
            if (lastFetch != 0L && System.currentTimeMillis() - lastFetch < CONFIG_SYNC_COOLDOWN_MS) {
                System.currentTimeMillis()

                return
            }
        }

        // handle returns at once, and the queued work runs on the executor thread.
        executor.execute(DispatchRunnable(this, 3,filePath))
    }

    /**
     * Download content.json from the given URL.
     */
    fun downloadContentJson(url: String): JSONObject? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            // The timeouts are in milliseconds; when one expires an exception is thrown, which the
            // catch block logs before returning null.
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"

            val responseCode = connection.responseCode
            // Only 200 is accepted, so other 2xx codes such as 204 also return null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                analytics.logError(
                    "RV_MSG_CONTENT_JSON_ERROR",
                    "$TAG - Failed to download content.json. HTTP $responseCode",
                    "url=$url",
                )
                return null
            }

            val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8))
            val body = reader.use { it.readText() }

            // A body that is not a JSON object throws JSONException, which the catch below
            // handles.
            val json = JSONObject(body)

            return json
        } catch (e: Exception) {

            analytics.logError(
                "RV_MSG_CONTENT_JSON_ERROR",
                "$TAG - Error downloading content.json",
                "url=$url\n${e.stackTraceToString()}".take(2000),
            )
            return null
        } finally {
            // This runs on every path, including the early non-200 return.
            connection?.disconnect()
        }
    }

    /**
     * Each key is written in its own edit, so a failure on a later key leaves earlier writes in
     * place; a missing "display" object changes nothing.
     */
    fun applyDisplaySettings(json: JSONObject) {
        try {
            val body = json.toString()
            val display = json.optJSONObject("display") ?: return

            // Autostart
            if (display.has("autostartOnBoot")) {
                val autostart = display.getBoolean("autostartOnBoot")
                settings.preferences.edit()
                    .putBoolean(settings.keyAutostartOnBoot, autostart).apply()
            }

            // Screensaver mode
            if (display.has("setAsScreensaver")) {
                val isScreensaver = display.getBoolean("setAsScreensaver")
                // A missing or empty stored delay falls back to 300; a non-numeric one throws
                // NumberFormatException, skipping both screensaver writes.
                val currentDelay =
                    settings.preferences.getString(settings.keyPlayerLaunchDelay, "300")?.let {
                        if (it.isNotEmpty()) Integer.parseInt(
                            it
                        )
                        else 300
                    } ?: 300
                // optInt falls back to the stored delay, so with "120" stored and no
                // idleTimeBeforePlayerLaunch key, 120 is written back unchanged.
                val newDelay = display.optInt("idleTimeBeforePlayerLaunch", currentDelay)
                settings.preferences.edit()
                    .putBoolean(settings.context.getString(R.string.key_setasscreensaver), isScreensaver)
                    .putString(settings.keyPlayerLaunchDelay, newDelay.toString()).apply()
            } else if (display.has("idleTimeBeforePlayerLaunch")) {
                // Without setAsScreensaver, the idle time alone updates the delay, falling back to
                // 300 if the value is not numeric.
                settings.preferences.edit()
                    .putString(settings.keyPlayerLaunchDelay, display.optInt("idleTimeBeforePlayerLaunch", 300).toString()).apply()
            }

        } catch (e: Exception) {
            // The trace is cut to 2000 characters, the same cap used in downloadContentJson.
            val stackTrace = e.stackTraceToString().take(2000)
            analytics.logError(
                "RV_MSG_CONTENT_JSON_ERROR",
                "$TAG - Error processing content.json body",
                stackTrace,
            )
        }
    }
}
