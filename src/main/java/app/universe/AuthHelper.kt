/*
 * Keeps auth state in a process-wide singleton and reads the stored ID and access tokens from
 * TokenStorage under the configured public key. Both readers validate that key first, so
 * initialized and publicKey must be set before any token is read.
 */
package app.universe

import android.content.Context
import authevents.AppScope
import tokenstore.TokenStorage
import com.daltavio.universe.plugin.auth.AuthPlugin

object AuthHelper {
    @JvmField
    var plugin: AuthPlugin? = null
    @JvmField
    var initialized = false
    @JvmField
    var publicKey: String? = null
    @JvmField
    val lock = Any()
    @JvmField
    val authEvents = AppScope
    /**
     * Checks run in order: before init this throws IllegalStateException, then a null or blank key
     * such as "  " throws IllegalArgumentException.
     */
    fun getPublicKey(): String{
        if (!initialized) {
            throw IllegalStateException("Auth is not initialized. Call init() first.")
        }
        val key = publicKey ?: throw IllegalArgumentException("Public key cannot be null")
        if (key.isBlank()) {
            throw IllegalArgumentException("Public key cannot be blank")

        }
        return key
    }

    fun getIdToken(context: Context?): String?{
        // The key is resolved before the context check, so a null context still throws when the
        // helper is not initialized.
        val key = getPublicKey()
        if (context != null) {
            return TokenStorage.getStoredValue(context, key, "id_token")
        }
        return null

    }

    fun getAccessToken(context: Context): String? {
        return TokenStorage.getStoredValue(context, getPublicKey(), "access_token")
    }


}
