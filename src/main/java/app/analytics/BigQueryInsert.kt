/*
 * Posts a prepared insertAll body to BigQuery with a bearer token and returns the parsed JSON
 * answer. The token is fetched first, on the IO dispatcher through tokenRetry. The response is
 * then checked in order for a failing HTTP status, a top-level error object and per-row
 * insertErrors, and each is raised as an ErrorCodeException.
 */
package app.analytics

import analytics.queue.Event
import analytics.queue.EventChecks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object BigQueryInsert {
    suspend fun insert(client: EventUploader, insertUrl: String, body: String, rows: List<Event>): JSONObject {

        val tokenProvider = client.tokenProvider
        val accessToken = withContext(Dispatchers.IO) {
            tokenRetry(tokenProvider)
        }

        val request = Request.Builder()
            .url(insertUrl)
            .post(body.toRequestBody(EventUploader.JSON_MEDIA_TYPE))
            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization", "Bearer $accessToken")
            .build()

        // execute() blocks on the caller's dispatcher, and use closes the response even when a
        // check below throws.
        val response = client.httpClient.newCall(request).execute()
        response.use {
            val responseCode = response.code
            val resBody = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                // The status goes with the exception, which InsertRecovery reads when deciding on a
                // compact retry; the message names no failure, so only a size-related status or
                // body counts.
                throw ErrorCodeException("BigQuery insertAll answered HTTP $responseCode $resBody", responseCode)
            }

            // An empty or non-JSON body makes the JSONObject constructor throw JSONException
            // rather than ErrorCodeException.
            val json = JSONObject(resBody)

            // Check for a request-level error object
            if (json.has("error")) {
                val error = json.getJSONObject("error")
                val msg = error.optString("message", "Unknown BigQuery error")

                // A null code makes InsertRecovery skip its 4xx rule and judge the message
                // instead.
                throw ErrorCodeException(msg, null)
            }
            // Check for row-level insert errors (insertErrors array)
            val insertErrors = json.optJSONArray("insertErrors")
            if (insertErrors != null && insertErrors.length() > 0) {
                val firstError = insertErrors.getJSONObject(0)
                val errList = firstError.getJSONArray("errors")
                // Only the first error of the first failing row is kept, as JSON text.
                val errDetail = errList.getJSONObject(0).toString()

                throw ErrorCodeException(errDetail, null)
            }
            EventChecks.checkMessageAndEvents("Log inserted to bq successfully. responseCode: '${responseCode}'", rows)
            return json
        }
    }
}
