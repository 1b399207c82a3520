/*
 * Checks a URL with one GET request: status 200 or 204 gives Success, any other status gives
 * ValidationError with that code, and an exception is logged through the parser's logger before
 * becoming ValidationError.
 */
package app.http

import java.net.HttpURLConnection
import java.net.URL

class DisplayIdValidator(
    private val url: String,
    private val parser: ResponseParser,
) {
    fun validate(): ValidationResult {
        var conn: HttpURLConnection? = null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Kept outside the try so finally can disconnect if a later step throws.
            conn = connection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            val code = connection.responseCode
            // 200 OK (valid) or 204 No Content (valid)
            if (code == 200 || code == 204) Success(code) else ValidationError("GET request failed with code: $code", code)
        } catch (e: Exception) {
            parser.logger.logError(
                "E999999999",
                "Request failed while validating displayId with url: $url",
                "GET request error: ${e.stackTraceToString()}"
            )
            // The code is null on this path, and a null message falls back to the exception's
            // class name.
            ValidationError("Error in making GET request: ${e.message ?: e.javaClass.simpleName}", null)
        } finally {
            conn?.disconnect()
        }
    }
}
