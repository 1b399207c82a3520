package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import app.session.DisplayIdClient;
import app.session.SessionManager;
import app.state.AppState;
import app.storage.StorageUtils;
import app.util.ErrorReporter;
import com.mellelio.androidplayer.PlayerApplication;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Environments are passed as ints: 1 is staging, 2 is production.
public final class PlayerPreferences {
    public final String keyAutostartOnBoot;
    public final String keyProdDisplayId;
    public final String keyProdClaimId;
    public final String keyStageDisplayId;
    public final String keyStageClaimId;
    public final String keyStageSkipRolloutPercentage;
    public final String keyViewerEnvironment;
    public final String keyStagingEnvironmentNumber;
    public final String keyPlayerLaunchDelay;
    public final Context context;
    public final SharedPreferences preferences;
    public final DisplayIdClient displayIdStore;
    public final RemoteLogger logger;

    /**
     * Preference key names come from string resources and are resolved once here, so every later
     * read and write uses the same keys.
     */
    public PlayerPreferences(Context context, SharedPreferences preferences, DisplayIdClient displayIdStore, RemoteLogger logger) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        this.context = context;
        this.preferences = preferences;
        this.displayIdStore = displayIdStore;
        this.logger = logger;
        String string = context.getString(2131689529);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.key_autostartonboot)");
        this.keyAutostartOnBoot = string;
        String string2 = context.getString(2131689534);
        Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.string.key_prod_displayid)");
        this.keyProdDisplayId = string2;
        String string3 = context.getString(2131689541);
        Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.string.key_stage_displayid)");
        this.keyStageDisplayId = string3;
        String string4 = context.getString(2131689543);
        Intrinsics.checkNotNullExpressionValue(string4, "context.getString(R.string.key_viewer_environment)");
        this.keyViewerEnvironment = string4;
        String string5 = context.getString(2131689544);
        Intrinsics.checkNotNullExpressionValue(string5, "context.getString(R.stri…aging_environment_number)");
        this.keyStagingEnvironmentNumber = string5;
        // The screensaver key is resolved and checked but not stored.
        Intrinsics.checkNotNullExpressionValue(context.getString(2131689535), "context.getString(R.string.key_setasscreensaver)");
        String string6 = context.getString(2131689531);
        Intrinsics.checkNotNullExpressionValue(string6, "context.getString(R.stri…letimebeforeplayerlaunch)");
        this.keyPlayerLaunchDelay = string6;
        String string7 = context.getString(2131689540);
        Intrinsics.checkNotNullExpressionValue(string7, "context.getString(R.string.key_stage_claimId)");
        this.keyStageClaimId = string7;
        String string8 = context.getString(2131689533);
        Intrinsics.checkNotNullExpressionValue(string8, "context.getString(R.string.key_prod_claimId)");
        this.keyProdClaimId = string8;
        String string9 = context.getString(2131689539);
        Intrinsics.checkNotNullExpressionValue(string9, "context.getString(R.stri…_skip_rollout_percentage)");
        this.keyStageSkipRolloutPercentage = string9;
    }

    /**
     * Falls back to the default environment name when nothing, or a null, is stored, then maps the
     * name to its int code.
     */
    public final int getViewerEnvironment() {
        String defaultEnvironment = AppState.defaultEnvironment();
        String string = this.preferences.getString(this.keyViewerEnvironment, defaultEnvironment);
        if (string != null) {
            defaultEnvironment = string;
        }
        return AppState.environmentFor(defaultEnvironment);
    }

    /**
     * Returns a stored ID only when it is non-blank and passes isValidDisplayId; otherwise returns
     * "" and never null. Any environment other than 1 reads the production key.
     */
    public final String getDisplayId(int viewerEnvironment) {
        ErrorReporter.checkEnumNotNull(viewerEnvironment, "viewerEnvironment");
        String envKey = viewerEnvironment == 1 ? this.keyStageDisplayId : this.keyProdDisplayId;
        String displayId = this.preferences.getString(envKey, "");
        if (displayId != null && !StringsKt.isBlank(displayId)) {
            Pattern displayIdPattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
            if (StorageUtils.isValidDisplayId(displayId)) {
                return displayId;
            }
        }
        return "";
    }

    /**
     * Clears the current environment's stored ID when it is "-" or fails validation, and logs the
     * old value. A blank stored value is left unchanged.
     */
    public final void clearInvalidDisplayId() {
        String envKey;
        if (getViewerEnvironment() == 1) {
            envKey = this.keyStageDisplayId;
        } else {
            envKey = this.keyProdDisplayId;
        }
        SharedPreferences prefs = this.preferences;
        String defaultValue = "";
        String displayId = prefs.getString(envKey, defaultValue);
        if (displayId != null) {
            defaultValue = displayId;
        }
        int environment = getViewerEnvironment();
        if (!StringsKt.isBlank(defaultValue)) {
            if (!defaultValue.equals("-")) {
                Pattern displayIdPattern = DisplayIdValidation.DISPLAY_ID_PATTERN;
                if (StorageUtils.isValidDisplayId(defaultValue)) {
                    return;
                }
            }
            String message = "";
            // The empty message is passed on purpose, so the warning records both the source and
            // the rejected stored value.
            logEmptyDisplayId(message, environment, "clearInvalidStoredDisplayId", ErrorReporter.concat("storedDisplayId='", defaultValue, "'"));
            storeDisplayId(environment, message);
        }
    }

    /**
     * Saves unconditionally; an empty ID is still written, only after a warning is logged.
     */
    public final void saveDisplayId(int environment, String displayId) {
        Intrinsics.checkNotNullParameter((Object) displayId, "displayId");
        ErrorReporter.checkEnumNotNull(environment, "environment");
        logEmptyDisplayId(displayId, environment, "saveDisplayId", "");
        storeDisplayId(environment, displayId);
    }

    public final void saveClaimId(int environment, String claimIdValue) {
        Intrinsics.checkNotNullParameter((Object) claimIdValue, "claimIdValue");
        ErrorReporter.checkEnumNotNull(environment, "environment");
        String key = environment == 1 ? this.keyStageClaimId : this.keyProdClaimId;
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, claimIdValue);
        // Claim IDs are written with apply(), which is asynchronous, unlike display IDs, which use
        // a blocking commit().
        edit.apply();
    }

    /**
     * Logs only when the new ID is null or blank. The message contains the source, the new value
     * ("<null>" when null) and the value still stored. Example: "source=saveDisplayId, newId='',
     * previousStored='abc'".
     */
    public final void logEmptyDisplayId(String displayId, int environment, String source, String debugInfo) {
        if (displayId == null || StringsKt.isBlank(displayId)) {
            String envKey;
            if (environment == 1) {
                envKey = this.keyStageDisplayId;
            } else {
                envKey = this.keyProdDisplayId;
            }
            SharedPreferences prefs = this.preferences;
            String oldDisplayId = "";
            String storedDisplayId = prefs.getString(envKey, oldDisplayId);
            if (storedDisplayId != null) {
                oldDisplayId = storedDisplayId;
            }
            String newDisplayIdDescription = "<null>";
            if (displayId != null) {
                newDisplayIdDescription = ErrorReporter.concat("'", displayId, "'");
            }
            StringBuilder debugInfoBuilder = new StringBuilder();
            debugInfoBuilder.append("source=".concat(source));
            debugInfoBuilder.append(", newId=" + newDisplayIdDescription);
            debugInfoBuilder.append(", previousStored='" + oldDisplayId + "'");
            if (!StringsKt.isBlank(debugInfo)) {
                debugInfoBuilder.append(", ");
                debugInfoBuilder.append(debugInfo);
            }
            String debugDetails = debugInfoBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(debugDetails, "toString(...)");
            Context applicationContext = this.context.getApplicationContext();
            PlayerApplication playerApplication = null;
            // A remote logger is available only when the application context is the player
            // application; otherwise the warning is skipped silently.
            if (applicationContext instanceof PlayerApplication) {
                playerApplication = (PlayerApplication) applicationContext;
            }
            RemoteLogger remoteLogger = null;
            if (playerApplication != null) {
                try {
                    remoteLogger = playerApplication.getLogger();
                } catch (kotlin.UninitializedPropertyAccessException e) {
                    Log.e("PlayerPreferences", "Unable to access remote logger from PlayerPreferences. Exception: ".concat(kotlin.ExceptionsKt.stackTraceToString(e)));
                }
            }
            if (remoteLogger != null) {
                remoteLogger.logWarning("Attempt to save empty or null displayId", debugDetails);
            }
        }
    }

    /**
     * Only environments 1 and 2 are accepted; any other value throws. commit() finishes the write
     * before SessionManager is given the new ID.
     */
    public final void storeDisplayId(int environment, String displayId) {
        String key = environment == 1 ? this.keyStageDisplayId : this.keyProdDisplayId;
        if (environment == 1 || environment == 2) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putString(key, displayId);
            edit.commit();
            int sessionMarker = SessionManager.environment;
            SessionManager.setDisplayId(this.context, displayId, this.displayIdStore, this.logger);
            return;
        }
        throw null;
    }

    /**
     * Collects prefixed preferences, strips the prefix and turns each value into text. Example:
     * with prefix "ff_", an entry ff_x=true gives x -> "true". Returns null rather than an empty
     * map when none exist.
     */
    public final LinkedHashMap getFeatureFlags() {
        String prefix = this.context.getString(2131689530);
        Intrinsics.checkNotNullExpressionValue(prefix, "context.getString(R.stri….key_feature_flag_prefix)");
        Map prefsMap = this.preferences.getAll();
        Intrinsics.checkNotNullExpressionValue(prefsMap, "preferences.all");
        LinkedHashMap flags = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) prefsMap.entrySet()) {
            String key = (String) entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "it");
            if (StringsKt.startsWith(key, prefix, false)) {
                flags.put(entry.getKey(), entry.getValue());
            }
        }
        LinkedHashMap flagsWithoutPrefix = new LinkedHashMap(MapsKt.mapCapacity(flags.size()));
        for (Map.Entry entry2 : (Set<Map.Entry>) flags.entrySet()) {
            String key2 = (String) entry2.getKey();
            Intrinsics.checkNotNullExpressionValue(key2, "key");
            flagsWithoutPrefix.put(StringsKt.removePrefix(key2, prefix), entry2.getValue());
        }
        LinkedHashMap resultFlags = new LinkedHashMap(MapsKt.mapCapacity(flagsWithoutPrefix.size()));
        for (Map.Entry entry3 : (Set<Map.Entry>) flagsWithoutPrefix.entrySet()) {
            resultFlags.put(entry3.getKey(), String.valueOf(entry3.getValue()));
        }
        resultFlags.toString();
        if (resultFlags.isEmpty()) {
            return null;
        }
        return resultFlags;
    }

    public final boolean isFeatureFlagEnabled(String flagKey) {
        Map featureFlags = getFeatureFlags();
        // Only the exact string "true" counts as enabled; a missing flag or no flags at all reads
        // as disabled.
        return Intrinsics.areEqual(featureFlags != null ? (String) featureFlags.get(flagKey) : null, "true");
    }

    /**
     * Replaces the stored flag set: prefixed keys absent from flags are removed, then every entry
     * is written with the prefix, all in one commit.
     */
    public final void saveFeatureFlags(Map flags) {
        flags.toString();
        String prefix = this.context.getString(2131689530);
        Intrinsics.checkNotNullExpressionValue(prefix, "context.getString(R.stri….key_feature_flag_prefix)");
        SharedPreferences sp = this.preferences;
        Set prefsKeys = sp.getAll().keySet();
        ArrayList keysToRemove = new ArrayList();
        // Keys to remove are collected first, so the preference map is not changed while it is
        // being iterated.
        for (Object element : prefsKeys) {
            Object key = element;
            String keyStr = (String) key;
            Intrinsics.checkNotNullExpressionValue(keyStr, "it");
            if (StringsKt.startsWith(keyStr, prefix, false)) {
                String keyWithoutPrefix = StringsKt.removePrefix(keyStr, prefix);
                if (!flags.containsKey(keyWithoutPrefix)) {
                    keysToRemove.add(key);
                }
            }
        }
        SharedPreferences.Editor edit = sp.edit();
        Iterator it = keysToRemove.iterator();
        while (it.hasNext()) {
            edit.remove((String) it.next());
        }
        for (Map.Entry entry : (Set<Map.Entry>) flags.entrySet()) {
            String key2 = (String) entry.getKey();
            String value = (String) entry.getValue();
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(key2);
            edit.putString(sb.toString(), value);
        }
        edit.commit();
    }

    /** Forgets the display and claim ids of both environments, here and in the shared stores. */
    public final void clearAllCachedDisplayId() {
        preferences.edit().remove(keyProdDisplayId).remove(keyStageDisplayId).remove(keyProdClaimId)
                .remove(keyStageClaimId).commit();
        SessionManager.setDisplayId(context, "", displayIdStore, logger);
    }

    /** Drops the viewer environment's parameters (the staging number) before a new one is set. */
    public final void clearParams(Context context) {
        preferences.edit().remove(keyStagingEnvironmentNumber).commit();
    }
}
