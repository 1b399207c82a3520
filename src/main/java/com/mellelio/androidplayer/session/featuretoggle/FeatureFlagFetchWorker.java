package com.mellelio.androidplayer.session.featuretoggle;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import app.network.ConnectivityUtils;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.flags.FeatureFlagRepository;

import app.storage.StorageUtils;

import com.mellelio.androidplayer.PlayerApplication;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fetches remote feature flags, stores the ones for this flavor and restarts the app when they change. */
public final class FeatureFlagFetchWorker extends Worker {

    public final FeatureFlagRepository featureFlagRepository;
    public final PlayerPreferences preferences;
    public final RemoteLogger logger;

    public FeatureFlagFetchWorker(Context context,
                                  WorkerParameters workerParams,
                                  FeatureFlagRepository featureFlagRepository,
                                  PlayerPreferences preferences,
                                  RemoteLogger logger) {
        super(context, workerParams);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");
        Intrinsics.checkNotNullParameter(featureFlagRepository, "featureFlagRepository");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.featureFlagRepository = featureFlagRepository;
        this.preferences = preferences;
        this.logger = logger;
    }

    @Override
    public Result doWork() {
        int attempt = getRunAttemptCount();
        try {
            String response = featureFlagRepository.fetchRawFlags();
            if (response == null || StringsKt.isBlank(response)) {
                // An empty or missing response is retried only on the first two runs (attempt 0
                // and 1); the third run reports failure.
                return (attempt < 2) ? Result.retry() : Result.failure();
            }
            Map<String, Map<String, Boolean>> allFlags = ConnectivityUtils.parseFlags(response, logger);
            // Only the "apk-manual" entry is used; flags published for other flavors are ignored.
            Map<String, Boolean> flavorFlags = allFlags.get("apk-manual");
            // A missing flavor and an empty flavor both end in success without touching stored
            // flags, so a blank entry never wipes the cached set.
            if (flavorFlags == null || flavorFlags.isEmpty()) {
                reportFlagState(allFlags.keySet(), flavorFlags == null);
                return Result.success();
            }
            // Stored flags are text ("true"/"false"), so the fetched ones are compared and saved as
            // text too.
            Map<String, String> newFlags = new LinkedHashMap<>();
            for (Map.Entry<String, Boolean> flag : flavorFlags.entrySet()) {
                newFlags.put(flag.getKey(), String.valueOf(flag.getValue()));
            }
            logger.logInfo("Feature flags parsed for apk-manual: " + newFlags, "");
            Map<String, String> oldFlags = preferences.getFeatureFlags();
            // First fetch just stores the flags; no restart, since there is nothing to compare
            // against.
            if (oldFlags == null) {
                preferences.saveFeatureFlags(newFlags);
                return Result.success();
            }
            // A restart is scheduled only when the stored set differs, so repeated runs with the
            // same flags are no-ops.
            if (!oldFlags.equals(newFlags)) {
                oldFlags.toString();
                newFlags.toString();
                preferences.saveFeatureFlags(newFlags);
                Context appContext = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
                // The restart needs the PlayerApplication instance; any other application context
                // saves the flags without restarting.
                if (appContext instanceof PlayerApplication) {
                    ((PlayerApplication) appContext).scheduleRestart();
                }
            }
            return Result.success();
        } catch (Exception e) {
            logger.logError("E999999999", "Feature flag fetch failed", StorageUtils.errorToJson(e).toString());
            // Exceptions get one more retry than an empty response: attempts 0 to 2 retry, the
            // fourth run fails.
            return (attempt < 3) ? Result.retry() : Result.failure();
        }
    }

    /**
     * Logs which flavors the response did contain and the cached flags, so a missing flavor can be
     * told apart from an empty one.
     */
    public void reportFlagState(Set<String> availableFlavors, boolean missingFlavor) throws JSONException {
        String message = missingFlavor
                ? "Feature flags missing for current flavor"
                : "Feature flags empty for current flavor";
        JSONObject details = new JSONObject();
        details.put("flavor", "apk-manual");
        details.put("availableFlavors", new JSONArray(CollectionsKt.toList(availableFlavors)));
        Map<String, String> cachedFlags = preferences.getFeatureFlags();
        details.put("cachedFlags", cachedFlags != null
                ? new JSONObject(cachedFlags)
                : JSONObject.NULL);
        logger.logWarning(message, details.toString());
    }
}
