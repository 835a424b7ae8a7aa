/*
 * The host's AuthProvider for the Universe container: the login page and sheet type from the
 * config, with logout and token refresh handed to the screen that loads the container.
 */
package app.login

import com.daltavio.universe.interfaces.AuthProvider
import com.daltavio.universe.interfaces.LogoutListener
import com.daltavio.universe.interfaces.RefreshTokenListener

class LoginConfig : AuthProvider {
    @JvmField var loginSheetType: String? = null
    @JvmField var loginUrl: String? = null
    @JvmField var logoutHandler: ((LogoutListener) -> Unit)? = null
    @JvmField var callback: ((String, String, RefreshTokenListener) -> Unit)? = null

    override fun getLoginUrl(): String? = loginUrl

    override fun getLoginSheetType(): String? = loginSheetType

    override fun logout(listener: LogoutListener) {
        logoutHandler?.invoke(listener) ?: listener.onFailed(0, "No logout handler")
    }

    override fun refreshToken(publicKey: String, callbackUrl: String, listener: RefreshTokenListener) {
        callback?.invoke(publicKey, callbackUrl, listener) ?: listener.onFailed()
    }
}
