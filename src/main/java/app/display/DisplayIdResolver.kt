/*
 * Looks for an activation id in several places and, once it finds a usable one, hands it to
 * launchActivation. launchActivation tells the caller which type of id it found, then checks or
 * registers that id on an IO coroutine. tryRestore checks the display-id provider for the current
 * user, then the owner user's provider, then a Settings.Global key. tryProvision reads an ini file
 * from the app's external files directory, and startManual reads system properties through
 * getprop. Display ids go to validateDisplayIdRemote, which retries a few times, while claim ids
 * are saved to preferences and then registered once by validateClaimIdRemote.
 */
package app.display

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import app.activation.state.ActivationIdType
import app.cec.ActivationState
import app.core.PlayerPreferences
import app.core.RemoteLogger
import app.config.ConfigStore
import app.core.ShellCommand
import app.http.DisplayIdResult
import app.http.Failure
import app.http.HttpFetcher
import app.http.ResponseParser
import app.http.Success
import app.http.ValidationError
import app.session.DisplayIdClient
import app.util.trimToNull
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import naming.NameProvider

/**
 * Finds the display id or claim id the player activates with (the display-id provider,
 * Settings.Global, mellelio.ini or a device property) and validates or registers it at the server.
 */
class DisplayIdResolver {
    @JvmField
    val kind: Int

    /**
     * Only its logger is used here, to log the outcome of the provider lookup in tryRestore.
     */
    @JvmField
    var activationState: ActivationState

    /**
     * Holds the stored display id for each environment, which tryRestore compares against, and
     * stores claim ids. Its context also supplies the device name used when a claim id is
     * registered.
     */
    @JvmField
    var preferences: PlayerPreferences

    /**
     * Gets the permission warnings and the success or error record of each remote check.
     */
    @JvmField
    var logger: RemoteLogger

    /**
     * Sends the validation request in validateDisplayIdRemote and is also passed to the fetcher
     * for claim registration.
     */
    @JvmField
    var responseParser: ResponseParser

    @JvmField
    var configStore: ConfigStore

    constructor(
        playerPreferences: PlayerPreferences,
        responseParser: ResponseParser,
        logger: RemoteLogger,
        configStore: ConfigStore,
        activationState: ActivationState
    ) {
        kind = 4
        preferences = playerPreferences
        this.responseParser = responseParser
        this.logger = logger
        this.configStore = configStore
        this.activationState = activationState
    }

    /**
     * Returns true only when it finds a non-blank display id that differs from the one stored for
     * this environment, and after it has started activation. A missing id, or one equal to the
     * stored id, returns false and calls no callback.
     */
    fun Context.tryRestore(
        scope: CoroutineScope,
        environment: Int,
        onActivationIdSearching: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        // The permission check never stops the lookup. A denied permission only produces a
        // warning, and the provider queries below may then simply find nothing.
        when (checkSelfPermission("com.mellelio.androidplayer.permission.ACCESS_DISPLAY_ID")) {
            PackageManager.PERMISSION_GRANTED -> {}
            else -> logger.logWarning(
                "ACCESS_DISPLAY_ID signature permission not granted; app is not signed with the expected certificate",
                ""
            )
        }

        val userManager = getSystemService(UserManager::class.java)
        // Falls back to the uid when UserManager is unavailable. An Android uid is the user id
        // times 100000 plus the app id, so only user 0 gives a quotient of 0; for example, uid
        // 1010123 / 100000 = 10, which is a secondary user.
        val isOwner = userManager?.isSystemUser ?: (Process.myUid() / 100000 == 0)
        if (!isOwner) {
            // Either of the two cross-user permissions is enough. Without both, the owner-user
            // query further down may throw, and its catch turns that into null.
            val permGranted =
                checkSelfPermission("android.permission.INTERACT_ACROSS_USERS") == PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission("android.permission.INTERACT_ACROSS_USERS_FULL") == PackageManager.PERMISSION_GRANTED

            if (!permGranted) {
                logger.logWarning(
                    "INTERACT_ACROSS_USERS not granted; cannot read display id from owner user",
                    ""
                )
            }
        }

        val bundle = Bundle()
        // First source is the provider queried for the current user with a "get" call and an empty
        // bundle. A null result moves on to the next source.
        var displayId = DisplayIdClient.extractDisplayId(
            DisplayIdClient.queryForUser(
                this,
                "get",
                null,
                bundle
            )
        )

        if (displayId == null) {
            val userManagerAgain = getSystemService(UserManager::class.java)
            // The user is checked again because only a secondary user has an owner provider to
            // fall back to. For the owner, displayId stays null and the settings key is tried
            // next.
            val isOwnerAgain = userManagerAgain?.isSystemUser ?: (Process.myUid() / 100000 == 0)
            displayId = if (!isOwnerAgain) {
                // A secondary user reads the display id from the provider running as user 0.
                val uri = Uri.Builder()
                    .scheme("content")
                    .encodedAuthority("0@com.mellelio.androidplayer.displayid")
                    .appendPath("display_id")
                    .build()
                try {
                    contentResolver
                        .query(uri, arrayOf("display_id"), null, null, null)
                        ?.use { cursor ->
                            if (!cursor.moveToFirst()) null else {
                                val idx = cursor.getColumnIndex("display_id")
                                // A null or blank column value counts as no id. If the column is
                                // absent, getColumnIndex gives -1 and getString throws, which the
                                // catch below turns into null.
                                cursor.getString(idx)?.trim()?.takeIf { it.isNotEmpty() }
                            }
                        }
                } catch (e: Exception) {
                    e.message
                    null
                }
            } else null
        }

        if (displayId != null) {
            // Logs at most four leading characters, e.g. "AB12XYZ" is logged as "AB12...".
            val preview = displayId.takeIf { it.isNotEmpty() }?.take(4)?.plus("...") ?: "<empty>"
            activationState.logger.logInfo("Activation - Found displayId from displayIdStore", "displayId found: '$preview'")
        } else {
            activationState.logger.logInfo(
                "Activation failed - displayIdStore has no displayId",
                "displayId not found on Content Provider"
            )
            displayId = try {
                // The Settings.Global value is the last source in this method. A missing or empty
                // value, or any exception while reading it, leaves displayId null.
                Settings.Global.getString(contentResolver, "com.mellelio.device.displayid")?.trim()
                    ?.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }

        // An id equal to the one already stored for this environment returns false, so the same id
        // is not activated a second time.
        if (displayId != null && !displayId.isBlank() &&
            displayId != preferences.getDisplayId(environment)
        ) {
            maskValue(displayId)

            launchActivation(scope, ActivationIdType.DISPLAY_ID, displayId, environment, onActivationIdSearching, onActivationCompleted, onActivationFailed)
            return true
        }

        return false
    }

    /**
     * Reads key=value properties from an ini file in the external files directory. A missing
     * directory, a missing file or an unreadable file returns false. When both display_id and
     * claim_id are set, display_id is used.
     */
    fun Context.tryProvision(
        scope: CoroutineScope,
        environmentId: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: ((ActivationIdType, Any?) -> Unit)?
    ): Boolean {
        val dir = getExternalFilesDir(null) ?: return false
        val iniFile = File(dir, "mellelio.ini")
        if (!iniFile.isFile) return false

        val props = try {
            // use closes the reader even when load throws, and any exception leaves props null.
            iniFile.bufferedReader().use { reader -> Properties().apply { load(reader) } }
        } catch (e: Exception) {
            e.message
            null
        }

        if (props == null) return false

        val displayId = trimToNull(props.getProperty("display_id"))
        if (displayId != null && !displayId.isBlank()) {
            maskValue(displayId)

            // Adapts the caller's two-argument failure callback to launchActivation's one-argument
            // form by passing null as the second value.
            launchActivation(scope, ActivationIdType.DISPLAY_ID, displayId, environmentId, onActivate, onActivationCompleted) { type ->
                onActivationFailed?.invoke(type, null)
            }
            return true
        }

        // Checked only when display_id is missing or blank.
        val claimId = trimToNull(props.getProperty("claim_id"))
        if (claimId != null && !claimId.isBlank()) {
            maskValue(claimId)

            // The claim id is saved here and saved again inside launchActivation's claim branch
            // with the same values.
            preferences.saveClaimId(environmentId, claimId)
            launchActivation(scope, ActivationIdType.CLAIM_ID, claimId, environmentId, onActivate, onActivationCompleted) { type ->
                onActivationFailed?.invoke(type, null)
            }
            return true
        }

        return false
    }

    /**
     * Runs getprop and takes the first output line as a claim id. A missing or blank value returns
     * false, and so does any exception while running the command.
     */
    fun startFromClaimIdProperty(
        scope: CoroutineScope,
        environmentId: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        return try {
            // trimToNull turns whitespace-only output into null, so the blank check below catches
            // both cases.
            val claim = trimToNull(ShellCommand(ProcessBuilder("getprop", "debug.com.mellelio.claimid")).runAndReadFirstLine(logger))
            if (claim != null && !claim.isBlank()) {
                maskValue(claim)
                launchActivation(scope, ActivationIdType.CLAIM_ID, claim, environmentId, onActivate, onActivationCompleted, onActivationFailed)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.message
            false
        }
    }

    companion object {
        /**
         * Builds a log label from the first 4 bytes of the value's SHA-256 digest, as 8 hex
         * digits, plus the value's length. A 10-character value gives "<masked:" + 8 hex digits +
         * "…len=10>", and null or "" gives "<empty>".
         */
        @JvmStatic
        fun maskValue(value: String?): String {
            if (value.isNullOrEmpty()) return "<empty>"
            val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
            // getOrNull guards each index, although a SHA-256 digest is always 32 bytes long.
            val head4 = (0 until 4).asSequence().mapNotNull { digest.getOrNull(it) }.toList()
            val hashPreview = head4.joinToString(separator = "") { b -> "%02x".format(b) }
            return "<masked:$hashPreview…len=${value.length}>"
        }
    }

    /**
     * Tries the display-id property first. A blank value, or any exception (including one from
     * launchActivation), falls through to the claim-id property. The result is true only if one of
     * the two started activation.
     */
    fun startManual(
        scope: CoroutineScope,
        environmentId: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        return try {
            val propertyDisplayId =
                trimToNull(ShellCommand(ProcessBuilder("getprop", "debug.com.mellelio.displayid")).runAndReadFirstLine(logger))
            if (propertyDisplayId == null || propertyDisplayId.isBlank()) {
                return startFromClaimIdProperty(scope, environmentId, onActivate, onActivationCompleted, onActivationFailed)
            }
            maskValue(propertyDisplayId)
            launchActivation(scope, ActivationIdType.DISPLAY_ID, propertyDisplayId, environmentId, onActivate, onActivationCompleted, onActivationFailed)
            true
        } catch (e: Exception) {
            e.message
            startFromClaimIdProperty(scope, environmentId, onActivate, onActivationCompleted, onActivationFailed)
        }
    }

    /**
     * Any type other than DISPLAY_ID is handled as a claim id. A blank id returns at once without
     * calling onActivate. Otherwise onActivate runs on the calling thread before the remote work
     * is launched on Dispatchers.IO in the given scope, so cancelling that scope also cancels the
     * check.
     */
    fun launchActivation(
        scope: CoroutineScope,
        type: ActivationIdType,
        claimOrDisplayId: String,
        environment: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ) {
        when (type) {
            ActivationIdType.DISPLAY_ID -> {
                if (claimOrDisplayId.isBlank()) return
                onActivate(ActivationIdType.DISPLAY_ID)
                scope.launch(Dispatchers.IO) {
                    // The display-id branch does not pass onActivationFailed on; only
                    // onActivationCompleted reports the result.
                    validateDisplayIdRemote(claimOrDisplayId, onActivationCompleted)
                }
            }
            else -> {
                if (claimOrDisplayId.isBlank()) return
                // Stored before the request, so the claim id is kept even if registration fails.
                preferences.saveClaimId(environment, claimOrDisplayId)
                onActivate(ActivationIdType.CLAIM_ID)
                scope.launch(Dispatchers.IO) {
                    validateClaimIdRemote(claimOrDisplayId, environment, onActivationCompleted, onActivationFailed)
                }
            }
        }
    }

    @Throws(UnsupportedEncodingException::class)
    suspend fun validateDisplayIdRemote(
        displayId: String,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?
    ) {
        // Only the first four characters of the id appear in the log.
        logger.logInfo(
            "Requesting /messaging/validateDisplayId for validation",
            "Post remote display activation: '${displayId.take(4)}...'"
        )
        // Encoding keeps characters such as "&" or "=" from changing the query; for example "a
        // b&c" becomes "a+b%26c".
        val encoded = URLEncoder.encode(displayId, StandardCharsets.UTF_8.toString())
        // trimEnd('/') leaves exactly one slash between the base and the path.
        val url = "https://services.signage.example/".trimEnd('/') + "/messaging/validateDisplayId?displayId=" + encoded

        // At most 4 requests with 2 s between failed ones, so at most 6 s of waiting. The callback
        // gets the validated id, or a failure once every attempt is refused.
        var attempt = 1
        val maxAttempts = 4
        var validated = false

        while (attempt <= maxAttempts) {
            // Each pass sends one request. Only Success and ValidationError are handled, and a
            // ValidationError on the last attempt breaks out without waiting.
            when (val response = responseParser.validate(url)) {
                is Success -> {
                    val msg = "Display validation succeeded: http=${response.httpCode} (attempt=$attempt/$maxAttempts)"
                    val details = "$msg displayId='${displayId.take(4)}...'"

                    logger.logImportant("Display validation succeeded", details)
                    validated = true
                    break
                }
                is ValidationError -> {
                    val title = "Display validation failed: ${response.message}, http=${response.httpCode} (attempt=$attempt/$maxAttempts)"
                    val details = "displayId='${displayId.take(4)}...' attempt=$attempt/$maxAttempts"

                    // Every refused attempt is logged, not only the last one, each with its
                    // attempt counter.
                    logger.logError("E999999999", title, details)
                    if (attempt >= maxAttempts) {
                        break
                    }
                    delay(2000L)
                    attempt++
                }
            }
        }

        if (validated) {
            // Reports success with the original display id and no server data.
            onActivationCompleted?.invoke(ActivationIdType.CLAIM_ID, Success(displayId))
        } else {
            // A refused id ends the wait with the refusal, which the activation page shows.
            onActivationCompleted?.invoke(ActivationIdType.CLAIM_ID, Failure("Display id not accepted by the server"))
        }
    }

    /**
     * Registers the display for a claim id at the display server, which answers with the new
     * display's id.
     */
    fun validateClaimIdRemote(
        claimId: String,
        environment: Int,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ) {
        // URLEncoder writes spaces as "+", and the replace turns them into "%20"; for example
        // "Media Player Lobby" becomes "Media%20Player%20Lobby".
        val name = URLEncoder.encode("Media Player " + NameProvider(preferences.context).name, "UTF-8").replace("+", "%20")
        val url = "https://display-server.example/v2/viewer/display/" + URLEncoder.encode(claimId, "UTF-8") +
            "/register?name=" + name
        // Runs synchronously on the caller's thread; launchActivation starts it on Dispatchers.IO.
        // A single attempt is made, both outcomes go unchanged to onActivationCompleted, and
        // onActivationFailed is never called here.
        when (val result = HttpFetcher(url, responseParser).fetch()) {
            is Success -> {
                logger.logImportant("Claim registration succeeded", "claimId='${claimId.take(4)}...'")
                onActivationCompleted?.invoke(ActivationIdType.CLAIM_ID, result)
            }
            is Failure -> {
                logger.logError("E999999999", "Claim registration failed", result.message)
                onActivationCompleted?.invoke(ActivationIdType.CLAIM_ID, result)
            }
        }
    }
}
