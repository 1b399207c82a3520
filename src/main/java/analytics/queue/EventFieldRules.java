package analytics.queue;

import java.util.ArrayList;
import java.util.List;

import G2.StringChecks;
import Y2.StackTraces;
import a2.Validation;
import e2.EndpointInfo;
import e2.EventSeverity;
import l2.KeyValuePair;
import m2.ListUtils2;
import m2.MapUtils;
import z2.Intrinsics;

/** Required-field rules for queued events, by severity. */
public abstract class EventFieldRules {
    public static final List requiredKeys = StackTraces.listOf("endpointType");

    /**
     * Required field names for each severity. ERROR needs eventErrorCode where most levels need
     * eventDetails, and HEARTBEAT needs eventAppVersion.
     */
    public static final Object rulesByLevel = MapUtils.toMap(
        new KeyValuePair[]{
            new KeyValuePair<>(EventSeverity.DEBUG, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventDetails"
            })),
            new KeyValuePair<>(EventSeverity.INFO, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventDetails"
            })),
            new KeyValuePair<>(EventSeverity.WARNING, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventDetails"
            })),
            new KeyValuePair<>(EventSeverity.ERROR, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventErrorCode"
            })),
            new KeyValuePair<>(EventSeverity.IMPORTANT, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventDetails"
            })),
            new KeyValuePair<>(EventSeverity.HEARTBEAT, (List) ListUtils2.asList(new String[]{
                "eventApp", "eventAppVersion"
            }))
        }
    );

    /**
     * The value suffix appears only when endpointInfo is non-null.
     */
    public static String describeMismatch(String stage, List keys, EndpointInfo endpointInfo) {
        String msg = "Expected on '" + stage + "' parameters " + keys;
        if (endpointInfo != null) {
            msg = msg + " with value=['Display']";
        }
        return msg;
    }

    /**
     * Every required key is added to mismatches while hasValue stays true, and any mismatch throws
     * IllegalArgumentException naming the INIT stage.
     */
    public static void validateRequired(EndpointInfo endpointInfo) {
        Validation.checkLevel(endpointInfo.code);

        List mismatches = new ArrayList();
        for (Object key : requiredKeys) {
            boolean hasValue;
             hasValue = true;
            if (Intrinsics.areEqual((String) key, "endpointType")) {
                // The check runs on the literal "Display", not on a field of endpointInfo, so its
                // result does not depend on the argument.
                if (!StringChecks.isDisplayValue("Display")) {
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
