/*
 * The app's token store: one private preferences file holding, under each public key, the token
 * object (JSON text: access_token, id_token, refresh_token ...) that login or a refresh produced.
 */
package tokenstore

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import org.json.JSONObject

object TokenStorage {
    private const val FILE = "auth_token_storage"

    private fun preferences(context: Context?) = context?.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Clears the WebView's cookies, so that a login starts without an old session. */
    fun clearCookies(context: Context?) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    fun getStoredToken(context: Context?, publicKey: String?): String? =
        publicKey?.let { preferences(context)?.getString(it, null) }

    /** One field of the stored token object, or null when nothing or no such field is stored. */
    fun getStoredValue(context: Context?, publicKey: String?, field: String): String? =
        getStoredToken(context, publicKey)?.let { fieldOf(it, field) }

    /** One field of a token object (JSON text), or null when it has no such field. */
    fun fieldOf(token: String, field: String): String? =
        runCatching { JSONObject(token) }.getOrNull()
            ?.takeIf { it.has(field) && !it.isNull(field) }
            ?.getString(field)

    /** The store: each public key's token object. */
    fun getPreferences(context: Context?): SharedPreferences? = preferences(context)

    /** Forgets every stored token object. */
    fun clearTokenStorages(context: Context?) {
        preferences(context)?.edit()?.clear()?.commit()
    }

    /** Stores a token object with at least one field; returns false (storing nothing) otherwise. */
    fun saveToken(context: Context?, publicKey: String?, data: String?): Boolean {
        val token = data?.let { runCatching { JSONObject(it) }.getOrNull() }
        if (publicKey == null || token == null || token.length() == 0) return false
        return preferences(context)?.edit()?.putString(publicKey, data)?.commit() ?: false
    }
}
