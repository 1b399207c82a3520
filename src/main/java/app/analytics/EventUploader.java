/*
 * Builds a BigQuery insertAll request from event rows and sends it through BackoffRetry, and
 * starts token fetches through TokenFetcher. insertAllRows sanitizes each row against the given
 * limits and wraps it as a JSON row. It serializes the whole request once and passes that body to
 * every BigQueryInsert attempt. Throwables raised inside are rethrown unwrapped, even checked
 * ones.
 */
package app.analytics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import analytics.queue.EventLimits;
import analytics.queue.EventSanitizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventUploader {

    public final TokenProvider tokenProvider;

    public final OkHttpClient httpClient;

    public final String eventsUrl;

    public static final MediaType JSON_MEDIA_TYPE;

    static {
        JSON_MEDIA_TYPE = MediaType.get("application/json");
    }

    public EventUploader(OkHttpClient httpClient, TokenProvider tokenProvider, String eventsUrl, String heartbeatUrl) {
        Intrinsics.checkNotNullParameter(eventsUrl, "eventsUrl");
        Intrinsics.checkNotNullParameter(heartbeatUrl, "heartbeatUrl");
        this.httpClient = httpClient;
        this.tokenProvider = tokenProvider;
        this.eventsUrl = eventsUrl;
    }

    /**
     * An empty rows list still sends a request, with an empty rows array; the return value is
     * whatever retryWithBackoff returns for completion.
     */
    public static final Object insertAllRows(final EventUploader uploader, List rows, final String insertUrl, EventLimits limits, Continuation completion) {
        try {
            ArrayList sanitizedRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                Map row = (Map) iterator.next();
                // The sanitizer's output is copied into a mutable map so that environment can be
                // dropped and timestamp replaced with the literal AUTO.
                Map sanitized = MapsKt.toMutableMap(EventSanitizer.sanitizeFields(row, limits));
                sanitized.remove("environment");
                sanitized.put("timestamp", "AUTO");
                sanitizedRows.add(sanitized);
            }
            JSONArray rowsArray = new JSONArray();
            for (Iterator sanitizedIterator = sanitizedRows.iterator(); sanitizedIterator.hasNext();) {
                Map row = (Map)sanitizedIterator.next();
                JSONObject rowObject = new JSONObject();
                rowObject.put("insertId", "");
                rowObject.put("json", new JSONObject(row));
                rowsArray.put(rowObject);
            }

            // The body is built once, so every retry attempt sends the same string together with
            // the same sanitizedRows list.
            String jsonBody = (new JSONObject()).put("kind", "bigquery#tableDataInsertAllRequest")
                    .put("skipInvalidRows", false).put("ignoreUnknownValues", false).put("rows", rowsArray)
                    .toString();
            String msg = (new StringBuilder()).append("Inserting to ").append(insertUrl).append(" (").append(jsonBody.length()).append(" bytes)").toString();
            Intrinsics.checkNotNullParameter(msg, "message");
            // The retry predicate returns false for every error; the insert lambda captures
            // uploader, insertUrl, jsonBody and sanitizedRows.
            return BackoffRetry.INSTANCE.retryWithBackoff(6, 2000L, (Function1<Throwable, Boolean>) error -> false,
                    (Function1<Continuation<? super JSONObject>, Object>) continuation -> BigQueryInsert.INSTANCE.insert(uploader, insertUrl, jsonBody, sanitizedRows, continuation),
                    completion);
        } catch (Throwable undeclared) {
            // Lets a checked Throwable leave a method that declares none, without wrapping it.
            throw rethrow(undeclared);
        }
    }

    /**
     * Fetches a fresh access token, or returns the cached one while it is valid.
     */
    public static Object refreshToken(TokenProvider tokenProvider, Continuation continuation) {
        // Each call builds a new TokenFetcher and runs it directly with the given continuation.
        return new TokenFetcher(tokenProvider, null).invoke(continuation);
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
