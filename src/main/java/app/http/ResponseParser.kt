package app.http

import app.core.RemoteLogger
import org.json.JSONObject

/**
 * Turns the display server's answers into results: a registration answer carries the new
 * display's id ({"displayId": "..."}), an error answer its message.
 */
class ResponseParser(@JvmField val logger: RemoteLogger) {

    fun validate(url: String): ValidationResult = DisplayIdValidator(url, this).validate()

    fun parseResponse(body: String): DisplayIdResult = try {
        val json = JSONObject(body)
        // optString gives an empty string for a missing key, so a missing or blank id counts as a
        // failure.
        val displayId = json.optString("displayId").trim()
        // message is preferred over error. If neither is present, the fixed text is used.
        if (displayId.isNotEmpty()) Success(displayId)
        else Failure(json.optString("message", json.optString("error", "No displayId in response")))
    } catch (e: Exception) {
        // Malformed JSON ends up here instead of throwing to the caller.
        Failure("Invalid response: ${e.message}")
    }

    fun notifyResult(callback: (DisplayIdResult) -> Any?, result: DisplayIdResult) {
        callback(result)
    }
}
