/*
 * Stores or clears a device display id in two places: the secure global setting and a per-user
 * display id provider reached through DisplayIdClient. Every outcome is logged through the
 * supplied RemoteLogger, and failures never reach the caller. An id that is empty after trimming
 * clears both stores; any other id is written to both. A static initializer fixes the environment
 * code once, when the class is loaded.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;

import app.core.RemoteLogger;

import java.util.Locale;

import kotlin.text.StringsKt;

public abstract class SessionManager {

    /**
     * Written only by the static initializer below, so readers on any thread see 1 or 2 once the
     * class is loaded.
     */
    public static volatile int environment;
    /**
     * Defaults to "0" and is not changed by any code in this class.
     */
    public static volatile String version = "0";

    static {

        String buildType = "release";
        // buildType is fixed to "release", so environmentName always resolves to "production" and
        // environment is always 2 here.
        String environmentName = (((StringsKt.equals(buildType, "stage", true) || StringsKt.equals(buildType, "debug", true))) ? "stage" : "production").toLowerCase(Locale.ROOT);
        // 1 for staging builds, 2 otherwise
        SessionManager.environment = (environmentName.equals("stage") || environmentName.equals("staging")) ? 1 : 2;
    }

    /**
     * Each step's failure is caught or logged, and the method returns normally in all cases, so
     * callers get no success signal back.
     */
    public static void setDisplayId(Context context ,String displayId,DisplayIdClient displayIdClient, RemoteLogger logger) {

        // Surrounding whitespace is dropped first, so an id made only of spaces takes the clear
        // branch below.
        String trimmedId = StringsKt.trim((CharSequence) displayId).toString();
        String shownId;
        String userKind;
        // Clear branch: removes the value from the global setting, then asks the provider to clear
        // it, and returns without reaching the write path.
        if(trimmedId.length() == 0) {
            // A permission check result other than PERMISSION_GRANTED means the write is
            // skipped rather than attempted.
            if(context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
                logger.logWarning("SessionManager - WRITE_SECURE_SETTINGS not granted; skipping Settings.Global display id clear", "");
            }
            else {
                try {
                    // Putting null removes the stored value; a false return means the settings
                    // provider refused the change.
                    if(Settings.Global.putString(context.getContentResolver(), "com.mellelio.device.displayid", null)) {
                        logger.logDebug("SessionManager - Cleared display id from Settings.Global", "");
                    }
                    else {
                        logger.logWarning("SessionManager - Failed to clear display id from Settings.Global", "");
                    }
                }
                catch(SecurityException e) {
                    // SecurityException is caught before the general Exception so a revoked
                    // permission gets its own log message.
                    logger.logWarning("SessionManager - Cannot clear display id from Settings.Global: " + e.getMessage(), "");
                }
                catch(Exception e) {
                    logger.logWarning("SessionManager - Failed to clear display id from Settings.Global: " + e.getMessage(), "");
                }
            }

            // Runs even when the settings clear was skipped or failed; a non-null reply counts as
            // a successful clear.
            boolean cleared = DisplayIdClient.queryForUser(context, "clear", null, new Bundle()) != null;
            if(cleared) {
                UserManager userManager = context.getSystemService(UserManager.class);
                // Without a UserManager, the Android user id is the uid divided by 100000: uid
                // 10123 gives user 0 (owner), uid 1010123 gives user 10 (secondary).
                boolean isOwner = userManager != null ? userManager.isSystemUser() : android.os.Process.myUid() / 100000 == 0;
                userKind = isOwner ? "owner" : "secondary";
                logger.logImportant("SessionManager - Cleared displayId from DisplayIdProvider as " + userKind + " user (userId=" + (android.os.Process.myUid() / 100000) + ")", "");
            }
            else {
                logger.logWarning("SessionManager - Failed to clear displayId from DisplayIdProvider (userId=" + (android.os.Process.myUid() / 100000) + ")", "");
            }

            return;
        }

        String settingsId = StringsKt.trim((CharSequence) trimmedId).toString();
        if(settingsId.length() != 0) {
            // Without the permission, only the settings write is skipped; the provider write below
            // still runs.
            if(context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
                logger.logInfo("SessionManager - WRITE_SECURE_SETTINGS not granted; skipping Settings.Global display id write", "");
            }
            else {
                try {
                    if (Settings.Global.putString(context.getContentResolver(), "com.mellelio.device.displayid", settingsId)) {
                        logger.logDebug("SessionManager - Wrote display id to Settings.Global", "");
                    }
                    else {
                        logger.logWarning("SessionManager - Failed to write display id to Settings.Global", "");
                    }
                }
                catch(SecurityException e) {
                    logger.logWarning("SessionManager - Cannot write display id to Settings.Global: " + e.getMessage(), "");
                }
                catch(Exception e) {
                    logger.logWarning("SessionManager - Failed to write display id to Settings.Global: " + e.getMessage(), "");
                }
            }
        }

        UserManager userManager = context.getSystemService(UserManager.class);
        boolean isOwner = userManager != null ? userManager.isSystemUser() : android.os.Process.myUid() / 100000 == 0;
        userKind = isOwner ? "owner" : "secondary";
        // The key "display_id" carries the trimmed id in the bundle sent with the "set" request.
        String providerId = StringsKt.trim((CharSequence) trimmedId).toString();
        int idLength = providerId.length();
        String maskedId = "<empty>";
        if(idLength != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("display_id", providerId);
            // Success needs a display id that can be extracted from the provider's reply; a null
            // reply or one with no id falls through to the failure log.
            if(DisplayIdClient.extractDisplayId(DisplayIdClient.queryForUser(context, "set", providerId, bundle)) != null) {
                shownId = trimmedId.length() <= 0 ? null : trimmedId;
                if(shownId != null) {
                    // only the first characters of the id are logged
                    maskedId = StringsKt.take(shownId, 4).concat("...");
                }

                // For example, "abcdef12" is logged as 'abcd...', while an id of three characters
                // such as "abc" is logged whole as 'abc...'.
                logger.logInfo("SessionManager - Saved displayId='" + maskedId + "' to DisplayIdProvider as " + userKind + " user (userId=" + (android.os.Process.myUid() / 100000) + ")", "");
                return;
            }
        }

        shownId = trimmedId.length() <= 0 ? null : trimmedId;
        if(shownId != null) {
            maskedId = StringsKt.take(shownId, 4).concat("...");
        }

        // Reached whenever the provider write did not confirm; this failure is logged at info
        // level.
        logger.logInfo("SessionManager - Failed to save displayId='" + maskedId + "' to DisplayIdProvider as " + userKind + " user (userId=" + (android.os.Process.myUid() / 100000) + ")", "");
    }
}
