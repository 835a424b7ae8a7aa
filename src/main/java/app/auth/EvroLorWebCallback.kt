/*
 * Routes two web-view events from untyped arguments into the activity's view model. The first is a
 * page load failure, which is logged to analytics before an error dialog is requested. The second
 * is a token refresh request carrying a key, a callback URL and a listener.
 */
package app.auth

import ui.events.DoRefreshToken
import ui.events.ShowErrorDialog
import analytics.AnalyticsLogger
import app.AppBundles
import com.daltavio.universe.interfaces.RefreshTokenListener
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class EvroLorWebCallback(
    val activity: EvroLorActivity,
    val variant: Int,
) : (Any?, Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (variant) {
            0 -> {
                val errorOnUrl = p1 as String
                val message = p2 as String?
                val code = p3 as Int?
                val bundle = AppBundles.bundleOf(
                    "description" to "Webview failed to load",
                    "url" to errorOnUrl
                )
                // Message and code are optional and get their own keys only when present, so a
                // failure without them logs just description and url.
                if (message != null) {
                    bundle.putString("Error message", message)
                }
                if (code != null) {
                    bundle.putInt("Error code", code)
                }
                AnalyticsLogger.getInstance().logEvent("app_interaction", bundle)
                activity.viewModel.handleAction(ShowErrorDialog())
            }
            else -> {
                val publicKey = p1 as String
                val callbackUrl = p2 as String
                val listener = p3 as RefreshTokenListener
                // The argument order differs here: p2's callback URL goes first and p1's public
                // key second.
                activity.viewModel.handleAction(DoRefreshToken(listener, callbackUrl, publicKey))
            }
        }
    }
}
