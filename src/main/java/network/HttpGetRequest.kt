/*
 * Sends one GET and passes every outcome to the callback through the parser's notifyResult. A
 * non-200 status becomes a Failure carrying the code, a 200 body is read whole as text and passed
 * to parseResponse, and any exception becomes a Failure with its message or class name. The
 * connection is disconnected in finally on every path, and the call blocks on the caller's thread.
 */
package network

import app.http.Failure
import app.http.ResponseParser
import app.provisioning.ActivationResultHandler
import java.net.HttpURLConnection
import java.net.URL

/**
 * Performs a GET request and passes the parsed response, or a failure, to the callback.
 */
class HttpGetRequest(private val requestUrl: String) {

    fun performGetRequest(
        callback: ActivationResultHandler,
        responseParser: ResponseParser,
    ) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(requestUrl)
                connection =
                    (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                    }

                // Reading responseCode sends the request, so connection and I/O errors surface
                // here and go to the catch below.
                val responseCode = connection.responseCode

                // Only 200 counts as success; a 204, for example, is reported as "GET request
                // failed with code: 204".
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    responseParser.notifyResult(
                        callback,
                        Failure("GET request failed with code: $responseCode"),
                    )
                    return
                }

                // use closes the reader after the whole body is read, decoded as UTF-8 by default.
                val responseString = connection.inputStream.bufferedReader().use { it.readText() }
                responseParser.notifyResult(
                    callback,
                    responseParser.parseResponse(responseString)
                )
            } catch (e: Exception) {
                // Exceptions thrown by parseResponse also end here and are reported as a Failure.
                responseParser.notifyResult(callback, Failure("Error in making GET request: ${e.message ?: e.javaClass.simpleName}"))
            } finally {
                connection?.disconnect()
            }
    }
}
