/*
 * Settles the page's Auth.refreshToken call with the host's answer: the new token object, given
 * as {"data": "<token JSON>"}, is stored under the public key and handed to the page; a failure
 * asks the page to log in again.
 */
package authcallbacks

import android.content.Context
import com.daltavio.universe.interfaces.RefreshTokenListener
import com.daltavio.universe.plugin.auth.AuthPlugin
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import tokenstore.TokenStorage

class RefreshTokenCallback(
    private val context: Context?,
    private val publicKey: String,
    private val call: PluginCall,
) : RefreshTokenListener {
    override fun onSuccess(accessToken: String?) {
        val answer = runCatching { JSObject(accessToken) }.getOrNull()
        if (answer != null && TokenStorage.saveToken(context, publicKey, answer.getString("data"))) {
            call.resolve(answer)
        } else {
            onFailed()
        }
    }

    override fun onFailed() {
        call.reject(AuthPlugin.REJECT_RE_LOGIN_REQUIRED)
    }
}
