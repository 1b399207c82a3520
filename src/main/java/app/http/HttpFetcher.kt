/*
 * Fetches a URL with one GET request; on status 200 the whole body is read as text and the
 * parser's result is returned, while other statuses and any exception become a Failure.
 */
package app.http

import java.net.HttpURLConnection
import java.net.URL

class HttpFetcher(
    private val url: String,
    private val parser: ResponseParser,
) {
    fun fetch(): DisplayIdResult {
        var conn: HttpURLConnection? = null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            conn = connection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 15000

            val code = connection.responseCode
            if (code != 200) {
                // Returning from inside try still runs finally, so the connection is disconnected.
                return Failure("GET request failed with code: $code")
            }

            val body = connection.inputStream.bufferedReader().use { it.readText() }
            parser.parseResponse(body)
        } catch (e: Exception) {
            Failure("Error in making GET request: ${e.message ?: e.javaClass.simpleName}")
        } finally {
            conn?.disconnect()
        }
    }
}
