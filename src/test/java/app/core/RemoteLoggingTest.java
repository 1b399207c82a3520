package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import app.env.UrlBuilder;
import app.events.PlayerEventLogger;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.PlayerTestCase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggingTest extends PlayerTestCase {
    private static final String TABLE = "endpoint-event-logs.logs.eventLog";
    private PlayerApplication app;

    /** The rows of this test's own events, told apart by their details. */
    private static List<Map<String, Object>> rows(String details) {
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (Map<String, Object> row : StandIn.rows(TABLE)) {
            // Prefix match, so rows from this test's events are found by the start of their
            // details.
            if (String.valueOf(row.get("eventDetails")).startsWith(details)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Before
    public void bindDisplay() {
        app = (PlayerApplication) RuntimeEnvironment.getApplication();
        // The id is stored before onCreate, so the logger it builds sends rows for this display.
        app.getPlayerPreferences().storeDisplayId(2, "abcdef123456");
        app.onCreate();
    }

    @Test
    public void errorLandsAsRowOfTheBoundDisplayInTheProductionTable() throws Exception {
        app.getLogger().logError("E000000001", "Something failed", "{\"k\":1}");
        // Inserts happen asynchronously; the row is awaited for up to 30 s.
        await("the row", 30, () -> rows("Something failed").size() == 1);
        Map<String, Object> row = rows("Something failed").get(0);
        assertEquals("abcdef123456", row.get("endpointId"));
        assertEquals("ERROR", row.get("eventSeverity"));
        assertEquals("E000000001", row.get("eventErrorCode"));
        assertEquals("Display", row.get("endpointType"));
    }

    @Test
    public void eventsBelowTheEndpointLogLevelAreNotSent() throws Exception {
        // The level is read from a file named after the display id.
        StandIn.putFile("vendor-endpoint-loglevels/abcdef123456.json", "{\"logLevel\":\"WARNING\"}".getBytes(StandardCharsets.UTF_8));
        // onCreate runs again after the file is in place.
        app.onCreate();
        // join waits for the fetch, so the level is in force before anything is logged.
        PlayerEventLogger.instance.logLevelConfig.refresh().join();
        assertEquals("WARNING", PlayerEventLogger.instance.logLevelConfig.resolveLevel());
        app.getLogger().logInfo("Test routine", "");
        app.getLogger().logWarning("Test odd", "");
        await("the warning", 30, () -> rows("Test odd").size() == 1);
        // Absence cannot be awaited. The info event was logged before the warning, and 1.5 s more
        // gives it time to appear.
        Thread.sleep(1500);
        assertEquals(0, rows("Test routine").size());
    }

    @Test
    public void eventsKeptWhileTheServiceIsDownAreSentOnTheNextStartAndARefusedInsertKeepsThem() throws Exception {
        // While inserts fail, the event is kept in the failed-events file.
        StandIn.setDown(true);
        app.getLogger().logError("E000000002", "While down", "");
        File failed = new File(app.getFilesDir(), "bq-endpoint-logger-failed-events.json");
        await("the failed-events file", 60, failed::exists);
        StandIn.setDown(false);
        // Clearing the singleton makes the next lookup build a new logger, as on a fresh start.
        // The new logger replays the file.
        PlayerEventLogger.instance = null;
        ((ApplicationComponent) new UrlBuilder(app).get()).logger.get();
        await("the replayed row", 30, () -> rows("While down").size() == 1);
        await("the file removed", 10, () -> !failed.exists());

        // A stored row with a column the table lacks makes BigQuery refuse the whole insert: the
        // stored events are written back, and not the new one, whose caller sees the failure.
        Files.write(failed.toPath(), "[{\"eventDetails\":\"Stored earlier\",\"bogusColumn\":1}]".getBytes(StandardCharsets.UTF_8));
        // mtime set to 0 so a rewrite of the file shows as a changed lastModified.
        failed.setLastModified(0);
        app.getLogger().logError("E000000005", "Sent with it", "");
        await("the stored events written back", 30, () -> failed.lastModified() != 0);
        String stored = new String(Files.readAllBytes(failed.toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("Stored earlier") && !stored.contains("Sent with it"));
    }

    @Test
    public void anExpiredTokenIsFetchedAgainBeforeTheNextInsert() throws Exception {
        // With a 21 s expiry, the 1.5 s pause below must be enough for the logger to fetch exactly
        // one new token before the second insert.
        StandIn.tokenExpirySeconds(21);
        app.getLogger().logError("E000000003", "First", "");
        await("the first row", 30, () -> rows("First").size() == 1);
        int tokens = StandIn.tokens().size();
        Thread.sleep(1500);
        app.getLogger().logError("E000000004", "Second", "");
        await("the second row", 30, () -> rows("Second").size() == 1);
        assertEquals(tokens + 1, StandIn.tokens().size());
    }
}
