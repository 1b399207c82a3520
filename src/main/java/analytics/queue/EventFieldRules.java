/*
 * Describes which event fields must be present: keys checked at initialization and, per severity,
 * the field names an event needs. validateRequired walks the keys, gathers mismatches and, if
 * there are any, throws with a message built by describeMismatch.
 */
package analytics.queue;

import java.util.ArrayList;
import java.util.List;

import app.bigquery.BigQueryTables;
import app.endpoint.EndpointInfo;
import app.logging.EventSeverity;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Required-field rules for queued events, by severity. */
public abstract class EventFieldRules {
    public static final List requiredKeys = CollectionsKt.listOf("endpointType");

    /**
     * Every severity requires eventApp; ERROR pairs it with eventErrorCode and HEARTBEAT with
     * eventAppVersion, while the others pair it with eventDetails.
     */
    public static final Map<EventSeverity, List<String>> rulesByLevel = MapsKt.mapOf(
        new Pair[]{
            new Pair<>(EventSeverity.DEBUG, CollectionsKt.listOf(new String[]{
                "eventApp", "eventDetails"
            })),
            new Pair<>(EventSeverity.INFO, CollectionsKt.listOf(new String[]{
                "eventApp", "eventDetails"
            })),
            new Pair<>(EventSeverity.WARNING, CollectionsKt.listOf(new String[]{
                "eventApp", "eventDetails"
            })),
            new Pair<>(EventSeverity.ERROR, CollectionsKt.listOf(new String[]{
                "eventApp", "eventErrorCode"
            })),
            new Pair<>(EventSeverity.IMPORTANT, CollectionsKt.listOf(new String[]{
                "eventApp", "eventDetails"
            })),
            new Pair<>(EventSeverity.HEARTBEAT, CollectionsKt.listOf(new String[]{
                "eventApp", "eventAppVersion"
            }))
        }
    );

    /**
     * For stage "INIT" and keys [endpointType], the message reads "Expected on 'INIT' parameters
     * [endpointType]", with " with value=['Display']" appended only when endpointInfo is non-null.
     */
    public static String describeMismatch(String stage, List keys, EndpointInfo endpointInfo) {
        String msg = "Expected on '" + stage + "' parameters " + keys;
        if (endpointInfo != null) {
            msg = msg + " with value=['Display']";
        }
        return msg;
    }

    public static void validateRequired(EndpointInfo endpointInfo) {
        // Reads endpointInfo.environment before any key is checked, so a null endpointInfo fails
        // here with a NullPointerException.
        BigQueryTables.resolveEnvironment(endpointInfo.environment);

        List mismatches = new ArrayList();
        for (Object key : requiredKeys) {
            // A key is recorded as a mismatch while hasValue stays true; for "endpointType" it is
            // cleared when the constant "Display" is not blank.
            boolean hasValue = true;
            if (Intrinsics.areEqual(key, "endpointType")) {
                if (!StringsKt.isBlank("Display")) {
                    hasValue = false;
                }
            }
            if (hasValue) {
                mismatches.add(key);
            }
        }

        if (!mismatches.isEmpty()) {
            throw new IllegalArgumentException(describeMismatch("INIT", requiredKeys, endpointInfo));
        }
    }
}
