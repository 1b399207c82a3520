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
 * The constructor sets kind, and kind decides what the five untyped fields hold. Each method casts
 * them for one role, so calling a method built for another role fails with ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class DisplayIdResolver {
    @JvmField
    val kind: Int

    @JvmField
    var displayRepository: Any? = null

    @JvmField
    var preferences: Any? = null

    @JvmField
    var displayIdStore: Any? = null

    @JvmField
    var responseParser: Any? = null

    @JvmField
    var provider: Any? = null

    constructor(
        playerPreferences: PlayerPreferences,
        coreAPI: ResponseParser,
        logger: RemoteLogger,
        provider: ConfigStore,
        store: ActivationState
    ) {
        kind = 4
        preferences = playerPreferences
        responseParser = coreAPI
        displayIdStore = logger
        this.provider = provider
        displayRepository = store
    }

    fun Context.tryRestore(
        scope: CoroutineScope,
        environmentService: Int,
        onActivationIdSearching: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        val logger = displayIdStore as RemoteLogger

        // The permission result is only logged, and the lookup goes on either way.
        when (checkSelfPermission("com.mellelio.androidplayer.permission.ACCESS_DISPLAY_ID")) {
            PackageManager.PERMISSION_GRANTED -> {}
            else -> logger.logWarning(
                "ACCESS_DISPLAY_ID signature permission not granted; app is not signed with the expected certificate",
                ""
            )
        }

        val um = getSystemService(UserManager::class.java)
        // The fallback treats uids below 100000 as user 0, since Android gives each user a range
        // of 100000 uids.
        val isOwner = um?.isSystemUser ?: (Process.myUid() / 100000 == 0)
        if (!isOwner) {
            val permGranted =
                checkSelfPermission("android.permission.INTERACT_ACROSS_USERS") == PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission("android.permission.INTERACT_ACROSS_USERS_FULL") == PackageManager.PERMISSION_GRANTED

            // Without either permission the query below may fail, which sends control to the
            // Settings.Global fallback.
            if (!permGranted) {
                logger.logWarning(
                    "INTERACT_ACROSS_USERS not granted; cannot read display id from owner user",
                    ""
                )
            }
        }

        val store = displayRepository as ActivationState
        val bundle = Bundle()
        var displayId = DisplayIdClient.extractDisplayId(
            DisplayIdClient.queryForUser(
                this,
                "get",
                null,
                bundle
            )
        )

        if (displayId == null) {
            val um2 = getSystemService(UserManager::class.java)
            val isOwner2 = um2?.isSystemUser ?: (Process.myUid() / 100000 == 0)
            displayId = if (!isOwner2) {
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
            // Logs at most the first four characters.
            val preview = displayId.takeIf { it.isNotEmpty() }?.take(4)?.plus("...") ?: "<empty>"
            store.logger.logInfo("Activation - Found displayId from displayIdStore", "displayId found: '$preview'")
        } else {
            store.logger.logInfo(
                "Activation failed - displayIdStore has no displayId",
                "displayId not found on Content Provider"
            )
            // Last source, read only when both provider lookups returned nothing.
            displayId = try {
                Settings.Global.getString(contentResolver, "com.mellelio.device.displayid")?.trim()
                    ?.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                null
            }
        }

        // An id equal to the one already stored for this environment starts no activation and
        // returns false.
        if (displayId != null && !displayId.isBlank() &&
            displayId != (preferences as PlayerPreferences).getDisplayId(environmentService)
        ) {
            maskValue(displayId)

            launchActivation(scope, ActivationIdType.DISPLAY_ID, displayId, environmentService, onActivationIdSearching, onActivationCompleted, onActivationFailed)
            return true
        }

        return false
    }

    fun Context.tryProvision(
        scope: CoroutineScope,
        environmentId: Int,
        onStatusChanged: (ActivationIdType) -> Unit,
        onMediaStarted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: ((ActivationIdType, Any?) -> Unit)?
    ): Boolean {
        // Returns false when external storage is unavailable.
        val dir = getExternalFilesDir(null) ?: return false
        val iniFile = File(dir, "mellelio.ini")
        if (!iniFile.isFile) return false

        val props = try {
            // The file is read in java.util.Properties form, as key=value lines, not as INI
            // sections.
            iniFile.bufferedReader().use { reader -> Properties().apply { load(reader) } }
        } catch (e: Exception) {
            e.message
            null
        }

        if (props == null) return false

        // display_id wins, and claim_id is read only when display_id is missing or blank.
        val displayId = trimToNull(props.getProperty("display_id"))
        if (displayId != null && !displayId.isBlank()) {
            maskValue(displayId)

            // Adapts the one-argument failure callback and passes null as the second value.
            launchActivation(scope, ActivationIdType.DISPLAY_ID, displayId, environmentId, onStatusChanged, onMediaStarted) { type ->
                onActivationFailed?.invoke(type, null)
            }
            return true
        }

        val claimId = trimToNull(props.getProperty("claim_id"))
        if (claimId != null && !claimId.isBlank()) {
            maskValue(claimId)

            (preferences as PlayerPreferences).saveClaimId(environmentId, claimId)
            launchActivation(scope, ActivationIdType.CLAIM_ID, claimId, environmentId, onStatusChanged, onMediaStarted) { type ->
                onActivationFailed?.invoke(type, null)
            }
            return true
        }

        return false
    }

    fun processLayoutEvent(
        scope: CoroutineScope,
        environmentId: Int,
        onStatusChanged: (ActivationIdType) -> Unit,
        onMediaStarted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        // Any exception while reading the property counts as no claim id.
        return try {
            val claim = trimToNull(ShellCommand(ProcessBuilder("getprop", "debug.com.mellelio.claimid")).runAndReadFirstLine(displayIdStore as RemoteLogger))
            if (claim != null && !claim.isBlank()) {
                maskValue(claim)
                launchActivation(scope, ActivationIdType.CLAIM_ID, claim, environmentId, onStatusChanged, onMediaStarted, onActivationFailed)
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
        @JvmStatic
        fun maskValue(value: String?): String {
            if (value.isNullOrEmpty()) return "<empty>"
            val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
            val head4 = (0 until 4).asSequence().mapNotNull { digest.getOrNull(it) }.toList()
            // %02x on a Byte formats negative bytes as unsigned, so each byte is always two
            // digits.
            val hashPreview = head4.joinToString(separator = "") { b -> "%02x".format(b) }
            return "<masked:$hashPreview…len=${value.length}>"
        }
    }

    fun startManual(
        scope: CoroutineScope,
        environmentId: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ): Boolean {
        // The display id property comes first. The claim id property is tried when it is absent,
        // blank, or when anything here throws, including launchActivation.
        return try {
            val providerDisplayId =
                trimToNull(ShellCommand(ProcessBuilder("getprop", "debug.com.mellelio.displayid")).runAndReadFirstLine(displayIdStore as RemoteLogger))
            if (providerDisplayId == null || providerDisplayId.isBlank()) {
                return processLayoutEvent(scope, environmentId, onActivate, onActivationCompleted, onActivationFailed)
            }
            maskValue(providerDisplayId)
            launchActivation(scope, ActivationIdType.DISPLAY_ID, providerDisplayId, environmentId, onActivate, onActivationCompleted, onActivationFailed)
            true
        } catch (e: Exception) {
            e.message
            processLayoutEvent(scope, environmentId, onActivate, onActivationCompleted, onActivationFailed)
        }
    }

    fun launchActivation(
        scope: CoroutineScope,
        id: ActivationIdType,
        claimOrDisplayId: String,
        environment: Int,
        onActivate: (ActivationIdType) -> Unit,
        onActivationCompleted: ((ActivationIdType, DisplayIdResult) -> Unit)?,
        onActivationFailed: (ActivationIdType) -> Unit
    ) {
        // Blank ids return without any callback. A claim id is saved before onActivate, and
        // validation runs on the IO dispatcher.
        when (id) {
            ActivationIdType.DISPLAY_ID -> {
                if (claimOrDisplayId.isBlank()) return
                onActivate(ActivationIdType.DISPLAY_ID)
                scope.launch(Dispatchers.IO) {
                    validateDisplayIdRemote(claimOrDisplayId, onActivationCompleted)
                }
            }
            else -> {
                if (claimOrDisplayId.isBlank()) return
                (preferences as PlayerPreferences).saveClaimId(environment, claimOrDisplayId)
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
        val logger = displayIdStore as RemoteLogger

        logger.logInfo(
            "Requesting /messaging/validateDisplayId for validation",
            "Post remote display activation: '${displayId.take(4)}...'"
        )
        // Form encoding, so "a b" is sent as "a+b".
        val encoded = URLEncoder.encode(displayId, StandardCharsets.UTF_8.toString())
        // trimEnd keeps the joined path from getting a double slash.
        val url = "https://services.signage.example/".trimEnd('/') + "/messaging/validateDisplayId?displayId=" + encoded

        // At most 4 requests with 2 s between failed ones, so at most 6 s of waiting. The callback
        // gets the validated id, or a failure once every attempt is refused.
        var attempt = 1
        val maxAttempts = 4
        var validated = false

        while (attempt <= maxAttempts) {
            when (val r = (responseParser as ResponseParser).validate(url)) {
                is Success -> {
                    val msg = "Display validation succeeded: http=${r.httpCode} (attempt=$attempt/$maxAttempts)"
                    val p = "$msg displayId='${displayId.take(4)}...'"

                    logger.logImportant("Display validation succeeded", p)
                    validated = true
                    break
                }
                is ValidationError -> {
                    val title = "Display validation failed: ${r.kind}, http=${r.httpCode} (attempt=$attempt/$maxAttempts)"
                    val p = "displayId='${displayId.take(4)}...' attempt=$attempt/$maxAttempts"

                    logger.logError("E999999999", title, p)
                    if (attempt >= maxAttempts) {
                        break
                    }
                    delay(2000L)
                    attempt++
                }
            }
        }

        if (validated) {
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
        val logger = displayIdStore as RemoteLogger
        val name = URLEncoder.encode("Media Player " + NameProvider((preferences as PlayerPreferences).context).name, "UTF-8").replace("+", "%20")
        val url = "https://display-server.example/v2/viewer/display/" + URLEncoder.encode(claimId, "UTF-8") +
            "/register?name=" + name
        when (val result = HttpFetcher(url, responseParser as ResponseParser).fetch()) {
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
