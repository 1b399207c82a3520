/*
 * Prepares an event's field map for queuing. It copies the entries without failedEventId and
 * timestamp, turns debugInfo into a string, then caps each known string field at a limit taken
 * from an EventLimits argument or a constant. truncate does the cutting, and truncateField applies
 * it to one entry. Each stage builds a new LinkedHashMap, so entry order is kept and the input map
 * is not written to.
 */
package analytics.queue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/** Cleans queued event fields and truncates them to the given limits. */
public final class EventSanitizer {
   /**
    * Flags 1023 set every tested bit, so the defaults are the larger limits.
    */
   public static final EventLimits DEFAULT_LIMITS = new EventLimits(1023);
   public static final EventLimits COMPACT_LIMITS = new EventLimits(795);

    public static LinkedHashMap<String, Object> sanitizeFields(Map fields, EventLimits limits) {
        Intrinsics.checkNotNullParameter(fields, "fields");

        LinkedHashMap filtered = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
            // Keys must be Strings; any other key type makes this cast throw ClassCastException.
            String key = (String) entry.getKey();

            if (!Intrinsics.areEqual(key, "failedEventId") && !Intrinsics.areEqual(key, "timestamp")) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }

        LinkedHashMap withDebugInfo = new LinkedHashMap(filtered);
        String debugInfo;
        Object rawDebugInfo = withDebugInfo.get("debugInfo");
        int debugInfoLimit = limits.debugInfo;
        if (rawDebugInfo == null) {
            debugInfo = null;
        } else if (rawDebugInfo instanceof String) {
            debugInfo = truncate(debugInfoLimit, (String) rawDebugInfo);
        } else {
            // Non-string values are serialized through JSONObject.wrap, falling back to the
            // class's simple name when that yields null; any failure is replaced by a fixed
            // placeholder, so this step does not throw.
            try {
                Object wrapped = JSONObject.wrap(rawDebugInfo);
                String serialized;
                if (wrapped == null || (serialized = wrapped.toString()) == null) {
                    serialized = rawDebugInfo.getClass().getSimpleName();
                }
                debugInfo = truncate(debugInfoLimit, serialized);
            } catch (OutOfMemoryError e) {
                debugInfo = truncate(debugInfoLimit, "[debugInfo omitted: too large to serialize]");
            } catch (Throwable e) {
                debugInfo = truncate(debugInfoLimit, "[debugInfo omitted: failed to serialize]");
            }
        }

        // The key is written in every case, so a map without debugInfo gains a debugInfo entry
        // with a null value.
        withDebugInfo.put("debugInfo", debugInfo);

        LinkedHashMap result = new LinkedHashMap(withDebugInfo);
        truncateField(result, "endpointId",  256);
        truncateField(result, "endpointType",  64);
        truncateField(result, "endpointUrl", limits.endpointUrl);
        truncateField(result, "scheduleId",  256);
        truncateField(result, "eventApp",  256);
        truncateField(result, "eventDetails", limits.eventDetails);
        truncateField(result, "eventErrorCode", limits.eventErrorCode);
        // debugInfo was already cut to this same limit above, so this second pass leaves it
        // unchanged.
        truncateField(result, "debugInfo", debugInfoLimit);
        truncateField(result, "clientTimezone",  64);
        truncateField(result, "clientEventAt",  64);
        return result;
    }

    public static String truncate(int max, String value) {
        String result = value;
        // A max of zero or less disables truncation. Above 14, the marker replaces the tail and
        // the result is exactly max characters: max 20 on a 30-character value keeps 6 characters
        // plus the 14-character marker.
        if (max > 0 && value.length() > max) {
            if (max <= "...[truncated]".length()) {
                result = StringsKt.take(value, max);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(StringsKt.take(value, max - "...[truncated]".length()));
                builder.append("...[truncated]");
                result = builder.toString();
            }
        }

        return result;
    }

    public static void truncateField(LinkedHashMap map, String key, int max) {
        Object value = map.get(key);
        // Null and non-string values are left as they are; the map is written only when truncation
        // changed the text.
        if (value != null) {
            if (value instanceof String) {
                String text = (String) value;
                String truncated = truncate(max, text);
                if (!Intrinsics.areEqual(truncated, text)) {
                    map.put(key, truncated);
                }
            }
        }
    }
}
