package analytics.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.endpoint.EndpointInfo;
import app.logging.EventSeverity;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    @Test
    public void sanitizeDropsLocalKeysSerializesDebugInfoAndTruncates() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("failedEventId", "f1");
        fields.put("timestamp", "t");
        fields.put("debugInfo", Collections.singletonMap("code", 7));
        // 3000 characters, more than the compact eventDetails limit of 2000.
        fields.put("eventDetails", String.join("", Collections.nCopies(3000, "x")));
        fields.put("custom", 5);

        Map result = EventSanitizer.sanitizeFields(fields, EventSanitizer.COMPACT_LIMITS);

        assertFalse(result.containsKey("failedEventId"));
        assertFalse(result.containsKey("timestamp"));
        // Map values of debugInfo are serialised to JSON text.
        assertEquals("{\"code\":7}", result.get("debugInfo"));
        String details = (String) result.get("eventDetails");
        assertEquals(2000, details.length());
        // 14 is the length of "...[truncated]": 1986 x's plus the marker make exactly 2000.
        assertEquals("...[truncated]", details.substring(2000 - 14));
        assertEquals(5, result.get("custom"));
        // Empty input gives no debugInfo entry, not an empty string.
        assertNull(EventSanitizer.sanitizeFields(new LinkedHashMap(), EventSanitizer.DEFAULT_LIMITS).get("debugInfo"));
    }

    @Test
    public void truncateKeepsShortValuesAndCutsWithoutMarkerUnderItsLength() {
        // A limit of 0 leaves the value unchanged.
        assertEquals("abc", EventSanitizer.truncate(0, "abc"));
        assertEquals("abcdef", EventSanitizer.truncate(6, "abcdef"));
        // A limit of 5 is shorter than the 14-character marker, so the value is cut plainly to its
        // first 5 characters.
        assertEquals("abcde", EventSanitizer.truncate(5, "abcdefgh"));
        // 20 = 6 kept characters plus the 14-character marker.
        assertEquals("abcdef...[truncated]", EventSanitizer.truncate(20, "abcdefghijklmnopqrstuvwxyz"));
    }

    @Test
    public void limitsFollowFlagBits() {
        // 1023 sets all ten low bits. 795 = 1023 − 228 clears bits 2, 5, 6 and 7 (4 + 32 + 64 +
        // 128).
        EventLimits compact = new EventLimits(795);
        assertEquals(Arrays.asList(1024, 2000, 256, 2000),
                Arrays.asList(compact.endpointUrl, compact.eventDetails, compact.eventErrorCode, compact.debugInfo));
        assertEquals(new EventLimits(1023), EventSanitizer.DEFAULT_LIMITS);
        assertEquals(8192, EventSanitizer.DEFAULT_LIMITS.eventDetails);
    }

    @Test
    public void rulesRequireErrorCodeForErrorsAndRefuseUnknownEnvironment() {
        assertEquals(Arrays.asList("eventApp", "eventErrorCode"), EventFieldRules.rulesByLevel.get(EventSeverity.ERROR));
        assertEquals(Arrays.asList("eventApp", "eventAppVersion"), EventFieldRules.rulesByLevel.get(EventSeverity.HEARTBEAT));
        // A null environment is accepted like "staging"; "qa" is refused.
        EventFieldRules.validateRequired(new EndpointInfo("d1", "https://viewer", "staging"));
        EventFieldRules.validateRequired(new EndpointInfo("d1", "https://viewer", null));
        assertThrows(IllegalArgumentException.class,
                () -> EventFieldRules.validateRequired(new EndpointInfo("d1", "https://viewer", "qa")));
    }
}
