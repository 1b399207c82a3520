/*
 * Gets a result bundle from a shared content provider call, and prefers the system user's provider
 * when the caller runs as another user. queryForUser works out which user it is and builds a
 * system-user context through reflection, using systemUserHandle. It passes each attempt to
 * queryProvider, which builds a content URI and calls the provider. extractDisplayId reads and
 * trims the string stored under the display id key. Provider errors come back as null, so a null
 * from the first attempt leads to the second.
 */
package app.session

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * Looks up the display id from the display id content provider.
 *
 * A secondary user first asks the provider through a context of the system user, then falls back
 * to its own content resolver, addressing the provider of user 0 through the authority.
 */
object DisplayIdClient {

    private const val AUTHORITY_SHARED = "com.mellelio.androidplayer.displayid"

    private const val DISPLAY_ID_KEY = "display_id"

    @JvmStatic
    fun queryForUser(
        context: Context?,
        method: String?,
        arg: String?,
        extras: Bundle?,
    ): Bundle? {
        val userManager = context?.getSystemService(UserManager::class.java)
        // With no UserManager (for example a null context), the user comes from the uid, since
        // Android gives each user a block of 100000 uids: uid 1010123 gives user 10 and counts as
        // secondary, while uid 10123 gives user 0.
        val isSystemUser =
            userManager?.isSystemUser ?: (Process.myUid() / 100_000 == 0)
        Process.myUid()

        if (!isSystemUser) {
            val systemContext =
                try {
                    val systemUser = systemUserHandle()
                    if (systemUser != null) {
                        // createContextAsUser is found through reflection with a UserHandle and an
                        // int flags argument, and called with flags 0. Any failure here, including
                        // a null context, is caught and leaves systemContext null.
                        context!!
                            .javaClass
                            .getMethod(
                                "createContextAsUser",
                                UserHandle::class.java,
                                Int::class.javaPrimitiveType,
                            )
                            .invoke(context, systemUser, 0) as Context
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    e.message
                    null
                }

            if (systemContext != null) {
                val bundle =
                    queryProvider(systemContext.contentResolver, AUTHORITY_SHARED, method, arg, extras)
                // A null bundle falls through to the attempt through the caller's own resolver
                // below.
                if (bundle != null) return bundle
            }
        }

        val ownUserManager = context?.getSystemService(UserManager::class.java)
        val ownIsSystemUser =
            ownUserManager?.isSystemUser ?: (Process.myUid() / 100_000 == 0)

        // "0@" routes the call to the provider of user 0
        val authorityToUse =
            if (!ownIsSystemUser) "0@$AUTHORITY_SHARED" else AUTHORITY_SHARED

        // A non-null context is required here; a null one throws before the provider is called.
        return queryProvider(context!!.contentResolver, authorityToUse, method, arg, extras)
    }

    @JvmStatic
    fun systemUserHandle(): UserHandle? {
        return try {
            // First tries the UserHandle.of(int) factory for user 0; if that fails, a handle is
            // rebuilt from a parcel that holds the single int 0.
            UserHandle::class
                .java
                .getMethod("of", Int::class.javaPrimitiveType)
                .invoke(null, 0) as UserHandle
        } catch (e: Exception) {
            val parcel = Parcel.obtain()
            try {
                parcel.writeInt(0)
                // Rewinding to position 0 lets the parcel constructor read back the int just
                // written; the finally block recycles the parcel on every path.
                parcel.setDataPosition(0)
                UserHandle(parcel)
            } catch (parcelError: Exception) {
                parcelError.message
                null
            } finally {
                parcel.recycle()
            }
        }
    }

    @JvmStatic
    fun queryProvider(
        resolver: ContentResolver,
        authority: String,
        method: String?,
        arg: String?,
        extras: Bundle?,
    ): Bundle? {
        return try {
            // The authority is set unencoded, so a "0@" user prefix reaches the resolver as
            // written.
            val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).encodedAuthority(authority).build()

            // A null method throws inside the try, so it is reported as a null result.
            val bundle = resolver.call(uri, method!!, arg, extras)

            val displayId = extractDisplayId(bundle)
            if (displayId != null && displayId.isNotEmpty()) {
                displayId.take(4) + "..."

                return bundle
            }

            // The bundle is returned whether or not it holds a display id; only exceptions, such
            // as a SecurityException when access is denied, give null.
            bundle
        } catch (e: SecurityException) {
            e.message

            null
        } catch (e: Exception) {
            e.message

            null
        }
    }

    @JvmStatic
    fun extractDisplayId(bundle: Bundle?): String? {
        val value = bundle?.getString(DISPLAY_ID_KEY)?.trim()
        // A missing key, a null bundle or a whitespace-only value all give null.
        return if (value.isNullOrEmpty()) null else value
    }
}
