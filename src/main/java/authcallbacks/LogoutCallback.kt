/*
 * Settles the page's Auth.logout call with the host's answer: on success the WebView's cookies go
 * and TokenClearedEvent is emitted (the stored tokens were cleared by the logout itself).
 */
package authcallbacks

import android.content.Context
import authevents.AppScope
import authevents.TokenClearedEvent
import com.daltavio.universe.interfaces.LogoutListener
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import kotlinx.coroutines.launch
import tokenstore.TokenStorage

class LogoutCallback(private val call: PluginCall, private val context: Context?) : LogoutListener {
    override fun onSuccess() {
        TokenStorage.clearCookies(context)
        AppScope.scope.launch { AppScope.events.emit(TokenClearedEvent) }
        call.resolve(JSObject().put("status", true))
    }

    override fun onFailed(code: Int, message: String?) {
        call.reject(message, code.toString())
    }
}
