package app.analytics;

import Q2.p_2;
import Q2.r_2;

import analytics.queue.EventChecks;
import analytics.queue.EventLimits;
import analytics.queue.EventSanitizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventUploader {

    public final TokenProvider tokenProvider;

    public final r_2 httpClient;

    public final String eventsUrl;

    public static final p_2 JSON_MEDIA_TYPE;

    static {
        Pattern pattern = p_2.c;
        JSON_MEDIA_TYPE = A0.f_2.r("application/json");
    }

    public EventUploader(r_2 httpClient, TokenProvider tokenProvider, String eventsUrl, String heartbeatUrl) {
        Intrinsics.checkNotNullParameter(eventsUrl, "eventsUrl");
        Intrinsics.checkNotNullParameter(heartbeatUrl, "heartbeatUrl");
        this.httpClient = httpClient;
        this.tokenProvider = tokenProvider;
        this.eventsUrl = eventsUrl;
    }

    /**
     * Builds one insertAll request body from rows and sends it with up to 6 retries.
     */
    public static final Object insertAllRows(final EventUploader this$0, List rows, final String targetTable, EventLimits limits, InsertRecovery insertRecovery) {
        try {
            ArrayList wrapped = new ArrayList(m2.k_2.b0(rows));
            for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                Map row = (Map) iterator.next();
                EventLimits defaultLimits = EventSanitizer.DEFAULT_LIMITS;
                Map sanitized = MapsKt.toMutableMap(EventSanitizer.sanitizeFields(row, limits));
                // Environment is removed and timestamp forced to AUTO on every row after
                // sanitizing, overriding any caller values.
                sanitized.remove("environment");
                sanitized.put("timestamp", "AUTO");
                wrapped.add(sanitized);
            }
            JSONArray rowsArray = new JSONArray();
            for (Iterator wrappedIterator = wrapped.iterator(); wrappedIterator.hasNext();) {
                Map row = (Map)wrappedIterator.next();
                JSONObject rowObject = new JSONObject();
                // Every row gets the same empty insertId.
                rowObject.put("insertId", "");
                rowObject.put("json", new JSONObject(row));
                rowsArray.put(rowObject);
            }

            // skipInvalidRows and ignoreUnknownValues are false, so the request is built to reject
            // bad rows instead of dropping them silently.
            String jsonBody = (new JSONObject()).put("kind", "bigquery#tableDataInsertAllRequest")
                    .put("skipInvalidRows", false).put("ignoreUnknownValues", false).put("rows", rowsArray)
                    .toString();
            Intrinsics.checkNotNullExpressionValue(jsonBody, "toString(...)");
            int logLevel = EventChecks.logLevel;
            String msg = (new StringBuilder()).append("Inserting to ").append(targetTable).append(" (").append(jsonBody.length()).append(" bytes)").toString();
            Intrinsics.checkNotNullParameter(msg, "message");
            return BackoffRetry.retry(null, new BigQueryInsert(this$0, targetTable, jsonBody, wrapped, null), insertRecovery, 6);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Rethrows checked exceptions without wrapping them or declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
