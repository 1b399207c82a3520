/*
 * Wraps a SharedPreferences instance to store per-environment display and claim ids, the selected
 * viewer environment and prefixed feature flags. Key names come from string resources and are read
 * once in the constructor. saveDisplayId and clearInvalidDisplayId write through storeDisplayId,
 * which commits locally and then passes the id to SessionManager with the DisplayIdClient and
 * logger. Before that, logEmptyDisplayId reports a blank id through the application's remote
 * logger. All feature flags share one key prefix, so getFeatureFlags, isFeatureFlagEnabled and
 * saveFeatureFlags read and rewrite only keys that start with it.
 */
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
import com.mellelio.androidplayer.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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

    public PlayerPreferences(Context context, SharedPreferences preferences, DisplayIdClient displayIdStore, RemoteLogger logger) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.preferences = preferences;
        this.displayIdStore = displayIdStore;
        this.logger = logger;
        // Each key string is fetched once and checked, so construction fails if a key resource
        // resolves to null.
        String autostartOnBootKey = context.getString(R.string.key_autostartonboot);
        Intrinsics.checkNotNullExpressionValue(autostartOnBootKey, "context.getString(R.string.key_autostartonboot)");
        this.keyAutostartOnBoot = autostartOnBootKey;
        String prodDisplayIdKey = context.getString(R.string.key_prod_displayid);
        Intrinsics.checkNotNullExpressionValue(prodDisplayIdKey, "context.getString(R.string.key_prod_displayid)");
        this.keyProdDisplayId = prodDisplayIdKey;
        String stageDisplayIdKey = context.getString(R.string.key_stage_displayid);
        Intrinsics.checkNotNullExpressionValue(stageDisplayIdKey, "context.getString(R.string.key_stage_displayid)");
        this.keyStageDisplayId = stageDisplayIdKey;
        String viewerEnvironmentKey = context.getString(R.string.key_viewer_environment);
        Intrinsics.checkNotNullExpressionValue(viewerEnvironmentKey, "context.getString(R.string.key_viewer_environment)");
        this.keyViewerEnvironment = viewerEnvironmentKey;
        String stagingEnvironmentNumberKey = context.getString(R.string.key_viewer_staging_environment_number);
        Intrinsics.checkNotNullExpressionValue(stagingEnvironmentNumberKey, "context.getString(R.stri…aging_environment_number)");
        this.keyStagingEnvironmentNumber = stagingEnvironmentNumberKey;
        Intrinsics.checkNotNullExpressionValue(context.getString(R.string.key_setasscreensaver), "context.getString(R.string.key_setasscreensaver)");
        String playerLaunchDelayKey = context.getString(R.string.key_idletimebeforeplayerlaunch);
        Intrinsics.checkNotNullExpressionValue(playerLaunchDelayKey, "context.getString(R.stri…letimebeforeplayerlaunch)");
        this.keyPlayerLaunchDelay = playerLaunchDelayKey;
        String stageClaimIdKey = context.getString(R.string.key_stage_claimId);
        Intrinsics.checkNotNullExpressionValue(stageClaimIdKey, "context.getString(R.string.key_stage_claimId)");
        this.keyStageClaimId = stageClaimIdKey;
        String prodClaimIdKey = context.getString(R.string.key_prod_claimId);
        Intrinsics.checkNotNullExpressionValue(prodClaimIdKey, "context.getString(R.string.key_prod_claimId)");
        this.keyProdClaimId = prodClaimIdKey;
        String stageSkipRolloutPercentageKey = context.getString(R.string.key_stage_skip_rollout_percentage);
        Intrinsics.checkNotNullExpressionValue(stageSkipRolloutPercentageKey, "context.getString(R.stri…_skip_rollout_percentage)");
        this.keyStageSkipRolloutPercentage = stageSkipRolloutPercentageKey;
    }

    /**
     * Falls back to AppState's default environment name both when the key is absent and when it
     * holds null. It then maps the name to the int code through AppState.environmentFor.
     */
    public final int getViewerEnvironment() {
        String environmentName = AppState.defaultEnvironment();
        String storedEnvironment = this.preferences.getString(this.keyViewerEnvironment, environmentName);
        if (storedEnvironment != null) {
            environmentName = storedEnvironment;
        }
        return AppState.environmentFor(environmentName);
    }

    /**
     * Any value other than 1 reads the production key. Returns "" rather than null when the id is
     * missing, blank or rejected by StorageUtils.isValidDisplayId; for example, a stored "   "
     * gives "".
     */
    public final String getDisplayId(int viewerEnvironment) {
        ErrorReporter.checkEnumNotNull(viewerEnvironment, "viewerEnvironment");
        String envKey = viewerEnvironment == 1 ? this.keyStageDisplayId : this.keyProdDisplayId;
        String displayId = this.preferences.getString(envKey, "");
        if (displayId != null && !StringsKt.isBlank(displayId)) {
            if (StorageUtils.isValidDisplayId(displayId)) {
                return displayId;
            }
        }
        return "";
    }

    /**
     * Replaces the current environment's stored id with "" when it is "-" or fails
     * isValidDisplayId. A blank or absent id is left alone and nothing is logged. For example, a
     * stored "-" is reported with storedDisplayId='-' and then overwritten with "" through
     * storeDisplayId, which also passes "" to SessionManager.
     */
    public final void clearInvalidDisplayId() {
        String envKey;
        if (getViewerEnvironment() == 1) {
            envKey = this.keyStageDisplayId;
        } else {
            envKey = this.keyProdDisplayId;
        }
        SharedPreferences prefs = this.preferences;
        String storedDisplayId = "";
        String displayId = prefs.getString(envKey, storedDisplayId);
        if (displayId != null) {
            storedDisplayId = displayId;
        }
        int environment = getViewerEnvironment();
        if (!StringsKt.isBlank(storedDisplayId)) {
            if (!storedDisplayId.equals("-")) {
                if (StorageUtils.isValidDisplayId(storedDisplayId)) {
                    return;
                }
            }
            String message = "";
            // Passing the blank message makes logEmptyDisplayId report it. Logging runs before the
            // store, so previousStored in the report still shows the invalid id.
            logEmptyDisplayId(message, environment, "clearInvalidStoredDisplayId", ErrorReporter.concat("storedDisplayId='", storedDisplayId, "'"));
            storeDisplayId(environment, message);
        }
    }

    public final void saveDisplayId(int environment, String displayId) {
        Intrinsics.checkNotNullParameter(displayId, "displayId");
        ErrorReporter.checkEnumNotNull(environment, "environment");
        // Logging happens before storing, so the warning's previousStored field holds the id being
        // replaced. A non-blank id passes through logEmptyDisplayId without a report.
        logEmptyDisplayId(displayId, environment, "saveDisplayId", "");
        storeDisplayId(environment, displayId);
    }

    public final void saveClaimId(int environment, String claimIdValue) {
        Intrinsics.checkNotNullParameter(claimIdValue, "claimIdValue");
        ErrorReporter.checkEnumNotNull(environment, "environment");
        String key = environment == 1 ? this.keyStageClaimId : this.keyProdClaimId;
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, claimIdValue);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // unlike the blocking commit used for display ids and feature flags.
        edit.apply();
    }

    /**
     * Does nothing for a non-blank id. Otherwise it builds a report such as source=saveDisplayId,
     * newId='', previousStored='ab12', adds ", " and debugInfo when debugInfo is not blank, and
     * sends the result as a warning.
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
            // The logger comes from the application object, not from this.logger. The report is
            // dropped when the context is not a PlayerApplication or its logger is not yet
            // initialized, and only the second case writes a logcat error.
            Context applicationContext = this.context.getApplicationContext();
            PlayerApplication playerApplication = null;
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
     * Environment 1 writes the staging key and 2 writes the production key. Any other value
     * reaches throw null and fails with NullPointerException before anything is written. commit
     * blocks until the write finishes, so the value is on disk before SessionManager is updated.
     */
    public final void storeDisplayId(int environment, String displayId) {
        String key = environment == 1 ? this.keyStageDisplayId : this.keyProdDisplayId;
        if (environment == 1 || environment == 2) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putString(key, displayId);
            edit.commit();
            SessionManager.setDisplayId(this.context, displayId, this.displayIdStore, this.logger);
            return;
        }
        throw null;
    }

    /**
     * Collects each preference whose key starts with the flag prefix (case-sensitive), strips the
     * prefix and turns each value into its String form, so a stored Boolean true becomes "true".
     * With prefix P, entries P+dark=true and P+beta="off" give {dark="true", beta="off"}. Returns
     * null instead of an empty map when no key has the prefix.
     */
    public final LinkedHashMap getFeatureFlags() {
        String prefix = this.context.getString(R.string.key_feature_flag_prefix);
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
        for (Map.Entry entry : (Set<Map.Entry>) flags.entrySet()) {
            String key = (String) entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "key");
            flagsWithoutPrefix.put(StringsKt.removePrefix(key, prefix), entry.getValue());
        }
        LinkedHashMap resultFlags = new LinkedHashMap(MapsKt.mapCapacity(flagsWithoutPrefix.size()));
        for (Map.Entry entry : (Set<Map.Entry>) flagsWithoutPrefix.entrySet()) {
            resultFlags.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        resultFlags.toString();
        if (resultFlags.isEmpty()) {
            return null;
        }
        return resultFlags;
    }

    /**
     * A flag counts as enabled only when its string value is exactly "true". A missing flag, a
     * null map or a value such as "TRUE" gives false.
     */
    public final boolean isFeatureFlagEnabled(String flagKey) {
        Map featureFlags = getFeatureFlags();
        return Intrinsics.areEqual(featureFlags != null ? (String) featureFlags.get(flagKey) : null, "true");
    }

    /**
     * Makes the stored flags match the given map exactly, using one editor. Prefixed keys whose
     * stripped name is absent from flags are removed, then every entry is written under the prefix
     * plus its name. For example, stored P+a and P+b with flags {b="x", c="y"} removes P+a and
     * writes P+b="x" and P+c="y". Keys and values must be Strings, or the casts throw
     * ClassCastException.
     */
    public final void saveFeatureFlags(Map flags) {
        flags.toString();
        String prefix = this.context.getString(R.string.key_feature_flag_prefix);
        Intrinsics.checkNotNullExpressionValue(prefix, "context.getString(R.stri….key_feature_flag_prefix)");
        SharedPreferences sp = this.preferences;
        Set prefsKeys = sp.getAll().keySet();
        ArrayList keysToRemove = new ArrayList();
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
            String flagName = (String) entry.getKey();
            String value = (String) entry.getValue();
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(flagName);
            edit.putString(sb.toString(), value);
        }
        // The removals and writes are committed together as one edit, so readers never see the old
        // flags partly replaced.
        edit.commit();
    }

    /** Forgets the display and claim ids of both environments, here and in the shared stores. */
    public final void clearAllCachedDisplayId() {
        preferences.edit().remove(keyProdDisplayId).remove(keyStageDisplayId).remove(keyProdClaimId)
                .remove(keyStageClaimId).commit();
        // The empty id is also passed to SessionManager, the same path storeDisplayId uses for a
        // new id.
        SessionManager.setDisplayId(context, "", displayIdStore, logger);
    }

    /** Drops the viewer environment's parameters (the staging number) before a new one is set. */
    public final void clearParams(Context context) {
        // Only the staging environment number key is removed; the stored viewer environment stays.
        preferences.edit().remove(keyStagingEnvironmentNumber).commit();
    }
}
