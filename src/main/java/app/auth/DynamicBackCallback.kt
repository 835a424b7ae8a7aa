/*
 * Adapts the platform back-gesture callback to several targets, with kind choosing how target is
 * cast and what back does. The iframe activity delegates to its own handler, the two web sheets
 * step back through web history before dismissing, and the remaining kinds call into the target
 * directly.
 */
package app.auth

import android.window.OnBackInvokedCallback
import app.universe.UniverseSheetFragment
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class DynamicBackCallback(
    private val kind: Int,
    private val target: Any,
) : OnBackInvokedCallback {

    override fun onBackInvoked() {
    when (kind) {
    0 -> {
        val activity = target as EvroLorActivity
        activity.handleBackPress()
    }
    1 -> {
        val fragment = target as UniverseSheetFragment
        val webView = fragment.webView
        // Dismisses when there is no web view or no history left, and dismissAllowingStateLoss
        // avoids failing if state is already saved.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            fragment.dismissAllowingStateLoss()
        }
    }
    }
    }

}
