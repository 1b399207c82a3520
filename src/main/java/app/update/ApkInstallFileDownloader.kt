package app.update

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import android.content.Context
import app.core.RemoteLogger
import app.network.ConnectivityUtils
import com.loopj.android.http.AsyncHttpClient
import com.mellelio.androidplayer.ViewerActivity
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONObject
import player.update.MultiReceiver
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Does all its work in the constructor. With mode 1 it checks connectivity, downloads the APK into
 * the cache, checks that it parses, streams it into a PackageInstaller session and commits it, all
 * on the calling thread. Any exception along the way is caught and reported through reporter
 * rather than thrown. Other modes only keep the fields for uploadScreenshot. The companion's
 * packageName and INSTALL_COMPLETE are set only here, so reading them before a mode 1 instance has
 * been built throws.
 */
class ApkInstallFileDownloader(
    @JvmField internal val activity: ViewerActivity,
    @JvmField internal val apkInstallFileUrl: String,
    @JvmField internal val reporter: RemoteLogger,
    mode: Int
) {

    init {
        // Mode 1 downloads and installs right away; any other mode only keeps the fields for uploads.
        if (mode == 1) {
            // Stored in the companion, so it is shared by all instances. writeApkToSession and
            // commitSession read it, which is why it must be set before they run.
            packageName = activity.applicationContext.packageName
            // For a package "a.b" this gives "a.b.INSTALL_COMPLETE". The receiver filter and the
            // PendingIntent both use this action, so they match.
            INSTALL_COMPLETE = "$packageName.INSTALL_COMPLETE"

            try {
                if (!ConnectivityUtils.isOnline(activity)) {
                    throw Exception("Network unavailable. Cannot proceed with APK installation.")
                }

                // Blocking network and file I/O; a failure here skips the session steps and goes
                // straight to the reporting catch.
                val apkFile = downloadApk(apkInstallFileUrl)

                if (!isValidApk(apkFile)) {
                    throw Exception("Invalid or corrupted APK file: ${apkFile.absolutePath}")
                }

                val packageInstaller = activity.applicationContext.packageManager.packageInstaller

                // With setAppPackageName, the session is tied to this app's own package, so an APK
                // declaring another package is not installed through it.
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                    setAppPackageName(packageName)
                }

                val sessionId = packageInstaller.createSession(params)
                val session = packageInstaller.openSession(sessionId)

                // use closes the session handle whether the write and commit succeed or fail. The
                // abandon below runs only for exceptions that reach this block.
                session.use {
                    try {
                        writeApkToSession(apkFile, it)
                        commitSession(it)
                    } catch (e: Exception) {
                        // A failed write or commit leaves no staged session behind.
                        it.abandon()
                        throw e
                    }
                }

            } catch (e: Exception) {
                val errorMessage = e.message ?: "Unknown error"
                Log.e(TAG, "Download/Install error: $errorMessage", e)

                // Example payload: {"reason":"HTTP error while downloading APK:
                // 404","exception":"java.lang.Exception",...}.
                val debugInfo = JSONObject().apply {
                    put("reason", errorMessage)
                    put("exception", e::class.java.name)
                    put("stack", e.stackTraceToString())
                    put("url", apkInstallFileUrl)
                }.toString()

                reporter.logError(
                    "E000000011",
                    "APK install file download error",
                    debugInfo
                )
            }
        }
    }

    /**
     * The install result arrives later as a broadcast of INSTALL_COMPLETE to the MultiReceiver
     * registered here. Commit errors are logged and swallowed, so the caller's abandon path does
     * not see them.
     */
    private fun commitSession(session: PackageInstaller.Session) {
        val receiver = MultiReceiver(0, this)
        val intentSender = receiver.run {
            val filter = IntentFilter(INSTALL_COMPLETE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                // From API 33 the export flag is passed explicitly. RECEIVER_EXPORTED lets the
                // broadcast fired through the PendingIntent reach this receiver.
                activity.applicationContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
            else
                activity.applicationContext.registerReceiver(this, filter)

            // From API 31 a PendingIntent must state its mutability; mutable allows extras to be
            // filled in when it is sent. FLAG_UPDATE_CURRENT reuses an existing matching intent
            // with request code 0 and replaces its extras.
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT

            PendingIntent
                .getBroadcast(
                    activity.applicationContext,
                    0,
                    Intent(INSTALL_COMPLETE)
                        .setPackage(packageName),
                    flags
                ).intentSender
        }

        try {
            session.commit(intentSender)
        } catch (e: Throwable) {
            // Unregistering here keeps the receiver from lingering when commit fails.
            activity.applicationContext.unregisterReceiver(receiver)
            reporter.logError(
                "E999999999",
                "Error occurred during committing apk session installation",
                e.stackTraceToString()
            )
        }
    }

    companion object {
        private const val TAG = "ApkInstallFileDownloader"
        private lateinit var packageName: String
        lateinit var INSTALL_COMPLETE: String
    }

    private fun writeApkToSession(apkFile: File, session: PackageInstaller.Session) {
        // The declared length tells the installer how many bytes to expect, starting at offset 0.
        session.openWrite(packageName, 0, apkFile.length()).use { output ->
            apkFile.inputStream().use { input ->
                input.copyTo(output)
                // fsync forces the written bytes to storage before the session is committed.
                session.fsync(output)
            }
        }
    }

    /**
     * Downloads the APK from the specified URL and saves it to the app's cache directory.
     *
     * @param apkUrl The URL of the APK to download.
     * @return The downloaded [File].
     */
    private fun downloadApk(apkUrl: String): File {
        // Fixed file name, so each download overwrites the previous one.
        val saveDestFile = File(activity.cacheDir, "update.apk")
        var connection: HttpURLConnection? = null
        try {
            val url = URL(apkUrl)
            connection = url.openConnection() as HttpURLConnection

            connection.connectTimeout = 10000 // 10 seconds
            // Both timeouts are in milliseconds; the read timeout limits each wait for data, not
            // the whole transfer.
            connection.readTimeout = 15000
            connection.requestMethod = "GET"

            val responseCode = connection.responseCode
            // Only 200 is accepted; any other code, such as 404, throws and is reported by the
            // constructor.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream

                inputStream.use { input ->
                    FileOutputStream(saveDestFile).use { output ->
                        input.copyTo(output)
                    }
                }
                return saveDestFile
            } else {
                throw Exception("HTTP error while downloading APK: $responseCode")
            }
        } finally {
            // Runs on success and on failure, so the connection is always released.
            connection?.disconnect()
        }
    }

    /**
     * Uploads the given bytes with a PUT request to [apkInstallFileUrl].
     * The bytes are sent as a byte array entity.
     *
     * @param screenshotBytes The content to upload.
     * @param callback Passed to the response handler of the upload.
     */
    fun uploadScreenshot(screenshotBytes: ByteArray, callback: ActionCallback) {
        // A new client is created for each call. The request runs asynchronously and its outcome
        // goes to UploadResponseHandler.
        val client = AsyncHttpClient()
        client.addHeader("Cache-Control", "public, max-age=0, no-cache, no-store")
        client.addHeader("Content-Type", "")

        val entity = ByteArrayEntity(screenshotBytes)
        val handler = UploadResponseHandler(
            callback,
            this
        )

        // Returns right away; callback is reached only through handler.
        client.put(activity, apkInstallFileUrl, entity, "", handler)
    }

    /**
     * Validates that the APK file exists and is not corrupted/invalid.
     * Returns true if valid, false otherwise.
     */
    private fun isValidApk(apkFile: File): Boolean {
        // Cheap checks come first, so an absent or zero-byte file never reaches the parser.
        if (!apkFile.exists() || apkFile.length() == 0L) {
            Log.e(TAG, "APK file missing or empty: ${apkFile.absolutePath}")
            return false
        }

        // Check if APK can be parsed by PackageManager
        val pm = activity.packageManager
        // A null result means the file could not be parsed as a package archive; flags 0 ask for
        // no extra details.
        val packageInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, 0)

        if (packageInfo == null) {
            Log.e(TAG, "APK validation failed: Unable to parse APK at ${apkFile.absolutePath}")
            return false
        }
        return true
    }

}
