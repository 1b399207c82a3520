package app.core;

import java.util.Map;
import kotlin.jvm.functions.Function0;
import org.json.JSONException;
import org.json.JSONObject;

/** Throttle state for the viewer's HTTP error reports, and the headers as JSON. */
public final class HttpErrorReporter {
    public final RemoteLogger logger;
    public final Function0<Long> clock = System::currentTimeMillis;
    public final Function0<Long> timestamps = System::currentTimeMillis;
    /**
     * Null until a first report. Kept together with lastReportMs and suppressedCount as the
     * throttle state.
     */
    public Integer lastStatusCode;
    public long lastReportMs;
    public int suppressedCount;

    public HttpErrorReporter(RemoteLogger logger) {
        this.logger = logger;
    }

    public static JSONObject headersToJson(Map<String, String> headers) throws JSONException {
        JSONObject json = new JSONObject();
        // A null map gives an empty object, not an exception.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // In org.json a null value removes the key, so headers with a null value are left
                // out.
                json.put(header.getKey(), header.getValue());
            }
        }
        return json;
    }
}
