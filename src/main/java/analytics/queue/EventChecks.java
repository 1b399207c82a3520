/*
 * Holds a schema version constant and a null check that rejects a null message or event list;
 * class loading builds a list of six field names and keeps no reference to it.
 */
package analytics.queue;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class EventChecks {
    public static final int SCHEMA_VERSION = 0;

    static {
        CollectionsKt.listOf(new String[]{"eventSeverity", "eventApp", "eventDetails", "eventErrorCode", "clientTimezone", "clientEventAt"});
    }

    public static void checkMessageAndEvents(String message, List events) {

        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(events, "events");
    }
}
