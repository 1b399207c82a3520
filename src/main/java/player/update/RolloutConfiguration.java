package player.update;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import app.core.DisplayIdValidation;
import app.core.RemoteLogger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import app.storage.StorageUtils;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class RolloutConfiguration {
    /**
     * Exactly three dot-separated digit groups, e.g. 11.9.1; prefixes, suffixes and a fourth group
     * are rejected.
     */
    public static final Regex VERSION_PATTERN = new Regex("^\\d+\\.\\d+\\.\\d+$");
    public String apkUrl;
    public String configVersion;
    public final Function0 randomSource;
    public final RemoteLogger reporter;
    public int rolloutPercent;
    public boolean valid;

    /**
     * Never throws on bad input; every problem clears valid and is logged, so callers check valid
     * or shouldUpdate instead.
     */
    public RolloutConfiguration(JSONObject jSONObject, RemoteLogger remoteLogger) {
        Function0 randomFunction = RandomSource.RANDOM;
        this.reporter = remoteLogger;
        this.randomSource = randomFunction;
        this.apkUrl = "";
        // -1 stays when pct is absent, which fails the range check below.
        this.rolloutPercent = -1;
        this.configVersion = "";
        this.valid = true;
        jSONObject.toString();
        try {
            // getString throws when urls or apk-manual is missing, which routes to the catch and
            // leaves the defaults.
            String string = jSONObject.getJSONObject("urls").getString("apk-manual");
            if (string == null) {
                string = "";
            }
            this.apkUrl = string;
            this.rolloutPercent = jSONObject.optInt("pct", -1);
            String strOptString = jSONObject.optString("programVersion", "");
            this.configVersion = strOptString != null ? strOptString : "";
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("parsed_url", this.apkUrl);
            jSONObject2.put("parsed_pct", this.rolloutPercent);
            jSONObject2.put("parsed_version", this.configVersion);
            jSONObject2.toString();
        } catch (JSONException e2) {
            this.valid = false;
            Pattern pattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
            String string2 = StorageUtils.errorToJson(e2).toString();
            Intrinsics.checkNotNullExpressionValue(string2, "Utils.getDebugInfoJsonObjectFor(error).toString()");
            this.reporter.logError("E999999999", "Missing configuration item", string2);
            Log.e("RolloutConfiguration", "Missing configuration item", e2);
        }
        int i = this.rolloutPercent;
        // Allowed range is 0 to 100 inclusive.
        if (i < 0 || i >= 101) {
            this.valid = false;
            String percentError = "Invalid rollout percentage: " + i;
            this.reporter.logError("E999999999", "Invalid configuration value", percentError);
            Log.e("RolloutConfiguration", percentError);
        }
        String str = this.configVersion;
        VERSION_PATTERN.getClass();
        Intrinsics.checkNotNullParameter(str, "input");
        if (!VERSION_PATTERN.matches(str)) {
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
     * Returns null on a format mismatch or on a group too large for int, e.g. 99999999999.0.0.
     */
    public static ArrayList parseVersion(String str) {
        VERSION_PATTERN.getClass();
        Intrinsics.checkNotNullParameter(str, "input");
        if (!VERSION_PATTERN.matches(str)) {
            return null;
        }
        Iterable parts = StringsKt.split(str, new char[]{'.'}, false, 0);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            Integer number = StringsKt.toIntOrNull((String) it.next());
            if (number == null) {
                return null;
            }
            arrayList.add(number);
        }
        return arrayList;
    }

    public final boolean shouldUpdate(boolean ignoreRolloutPct) throws JSONException {
        boolean rolloutPass;
        boolean remoteIsNewer = false;
        // A random draw in [0, 1) times 100 is below pct with probability pct percent: 25 passes
        // for draws under 0.25, 0 never passes, 100 always passes.
        if (ignoreRolloutPct || ((Number) this.randomSource.invoke()).doubleValue() * 100.0d < this.rolloutPercent) {
            rolloutPass = true;
        } else {
            rolloutPass = false;
        }
        ArrayList configParts = parseVersion(this.configVersion);
        if (configParts != null) {
            // Current version is fixed at 11.9.1 and must match versionCode 1191 reported in
            // UpdateChecker.
            ArrayList currentParts = parseVersion("11.9.1");
            if (currentParts != null) {
                // The first differing component decides which version is newer.
                for (int i = 0; i < 3; i++) {
                    if (((Number) configParts.get(i)).intValue() != ((Number) currentParts.get(i)).intValue()) {
                        if (((Number) configParts.get(i)).intValue() > ((Number) currentParts.get(i)).intValue()) {
                            remoteIsNewer = true;
                        }
                        break;
                    }
                }
            }
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("event", "shouldUpdateCheck");
        jSONObject.put("isValid", this.valid);
        jSONObject.put("urlAvailable", this.apkUrl.length() > 0);
        jSONObject.put("rolloutPctPass", rolloutPass);
        jSONObject.put("currentVersion", "11.9.1");
        jSONObject.put("configVersion", this.configVersion);
        jSONObject.put("remoteIsNewer", remoteIsNewer);
        jSONObject.toString();
        // All four checks must hold; the random draw is made before validity is checked, even when
        // valid is false.
        return this.valid && this.apkUrl.length() > 0 && rolloutPass && remoteIsNewer;
    }
}
