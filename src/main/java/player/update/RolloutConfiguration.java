/*
 * Parses a rollout configuration JSON into an APK URL, a rollout percentage and a remote version,
 * then decides whether this install should update. The constructor reads the fields and then
 * validates each one in turn; every failure is logged to the RemoteLogger and to logcat and clears
 * valid, and none of them throws. shouldUpdate combines that validity with a random rollout draw
 * from randomSource and with a component-by-component comparison of the remote version against the
 * fixed local version 11.9.1.
 */
package player.update;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import app.core.RemoteLogger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import app.storage.StorageUtils;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RolloutConfiguration {
    /**
     * Accepts exactly three dot-separated groups of digits, such as 11.9.1; a short form like
     * 11.9, a prefix like v11.9.1 and a fourth group all fail.
     */
    public static final Regex VERSION_PATTERN = new Regex("^\\d+\\.\\d+\\.\\d+$");
    public String apkUrl;
    public String configVersion;
    public final Function0 randomSource;
    public final RemoteLogger reporter;
    /**
     * Stays -1 until it is read; only 0 through 100 passes validation.
     */
    public int rolloutPercent;
    /**
     * Starts true and is only ever set to false, so a single failed check makes the whole
     * configuration invalid.
     */
    public boolean valid;

    public RolloutConfiguration(JSONObject configJson, RemoteLogger remoteLogger) {
        this.reporter = remoteLogger;
        this.randomSource = RandomSource.RANDOM;
        this.apkUrl = "";
        this.rolloutPercent = -1;
        this.configVersion = "";
        this.valid = true;
        configJson.toString();
        try {
            // A missing urls object or a missing apk-manual entry throws JSONException and skips
            // the rest of this block, so pct and programVersion keep their defaults.
            String url = configJson.getJSONObject("urls").getString("apk-manual");
            if (url == null) {
                url = "";
            }
            this.apkUrl = url;
            // A missing or non-numeric pct falls back to -1, which the range check below rejects.
            this.rolloutPercent = configJson.optInt("pct", -1);
            String programVersion = configJson.optString("programVersion", "");
            this.configVersion = programVersion != null ? programVersion : "";
            JSONObject parsedInfo = new JSONObject();
            parsedInfo.put("parsed_url", this.apkUrl);
            parsedInfo.put("parsed_pct", this.rolloutPercent);
            parsedInfo.put("parsed_version", this.configVersion);
            parsedInfo.toString();
        } catch (JSONException e) {
            this.valid = false;
            String debugInfo = StorageUtils.errorToJson(e).toString();
            this.reporter.logError("E999999999", "Missing configuration item", debugInfo);
            Log.e("RolloutConfiguration", "Missing configuration item", e);
        }
        // These checks run even after a JSONException, so a missing urls block logs four separate
        // errors: the JSON error, then the percentage, the version and the URL.
        int percent = this.rolloutPercent;
        if (percent < 0 || percent >= 101) {
            this.valid = false;
            String percentError = "Invalid rollout percentage: " + percent;
            this.reporter.logError("E999999999", "Invalid configuration value", percentError);
            Log.e("RolloutConfiguration", percentError);
        }
        String version = this.configVersion;
        Intrinsics.checkNotNullParameter(version, "input");
        if (!VERSION_PATTERN.matches(version)) {
            this.valid = false;
            String versionError = "Invalid version format: " + this.configVersion;
            this.reporter.logError("E999999999", "Invalid configuration value", versionError);
            Log.e("RolloutConfiguration", versionError);
        }
        if (StringsKt.isBlank(this.apkUrl)) {
            this.valid = false;
            this.reporter.logError("E999999999", "Invalid configuration value", "Missing URL for apk-manual mode.");
            Log.e("RolloutConfiguration", "Missing URL for apk-manual mode.");
        }
    }

    /**
     * Returns the three components as Integers, or null when the string fails the pattern or when
     * a group does not fit an int, as in 99999999999.0.0, where toIntOrNull returns null.
     */
    public static ArrayList parseVersion(String version) {
        Intrinsics.checkNotNullParameter(version, "input");
        if (!VERSION_PATTERN.matches(version)) {
            return null;
        }
        Iterable parts = StringsKt.split(version, new char[]{'.'}, false, 0);
        ArrayList numbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            Integer number = StringsKt.toIntOrNull((String) it.next());
            if (number == null) {
                return null;
            }
            numbers.add(number);
        }
        return numbers;
    }

    public final boolean shouldUpdate(boolean ignoreRolloutPct) throws JSONException {
        boolean rolloutPass;
        boolean remoteIsNewer = false;
        // The draw lies in [0, 1), so it passes with a chance of pct percent. With pct 25, a draw
        // of 0.2 gives 20 < 25 and passes, while 0.3 gives 30 and fails. Pct 0 never passes and
        // pct 100 always does, and ignoreRolloutPct skips the draw altogether.
        if (ignoreRolloutPct || ((Number) this.randomSource.invoke()).doubleValue() * 100.0d < this.rolloutPercent) {
            rolloutPass = true;
        } else {
            rolloutPass = false;
        }
        // If the remote version can't be parsed, remoteIsNewer stays false and there is no update.
        ArrayList configParts = parseVersion(this.configVersion);
        if (configParts != null) {
            ArrayList currentParts = parseVersion("11.9.1");
            if (currentParts != null) {
                // The first differing component decides which version is newer.
                for (int i = 0; i < 3; i++) {
                    // For example, 11.10.0 ties on 11 and then 10 > 9 makes it newer; 11.8.5 stops
                    // at 8 < 9; 11.9.1 ties on all three and is not newer.
                    if (((Number) configParts.get(i)).intValue() != ((Number) currentParts.get(i)).intValue()) {
                        if (((Number) configParts.get(i)).intValue() > ((Number) currentParts.get(i)).intValue()) {
                            remoteIsNewer = true;
                        }
                        break;
                    }
                }
            }
        }
        JSONObject checkEvent = new JSONObject();
        checkEvent.put("event", "shouldUpdateCheck");
        checkEvent.put("isValid", this.valid);
        checkEvent.put("urlAvailable", this.apkUrl.length() > 0);
        checkEvent.put("rolloutPctPass", rolloutPass);
        checkEvent.put("currentVersion", "11.9.1");
        checkEvent.put("configVersion", this.configVersion);
        checkEvent.put("remoteIsNewer", remoteIsNewer);
        checkEvent.toString();
        // An update happens only when the configuration is valid, has a URL, passes the rollout
        // draw and is strictly newer.
        return this.valid && this.apkUrl.length() > 0 && rolloutPass && remoteIsNewer;
    }
}
