/*
 * Called with two untyped arguments, it either wires a newly created WebView to the activity
 * (variant 0) or, for any other variant, reacts to a scroll position by toggling pull-to-refresh.
 */
package app.auth

import android.webkit.WebView
import bridge.DynamicIframeJsBridge
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class EvroLorBinder(
    val activity: EvroLorActivity,
    val variant: Int,
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (variant) {
            0 -> {
                val view = p2 as WebView?
                val bridge = DynamicIframeJsBridge(activity.viewModel::handleAction)
                // Exposes the bridge to page scripts as the global named Android, so calls from
                // the page reach the view model's onAction.
                view?.addJavascriptInterface(bridge, "Android")
                if (view != null) {
                    activity.webView = view
                }
            }
            else -> {
                // The cast throws if p2 is null or not an Int; a value of 0 enables refresh, while
                // 120 disables it.
                val scrollY = p2 as Int
                val binding = activity.binding
                if (binding != null) {
                    val swipeRefreshLayout = binding.layoutSwipeRefresh
                    // Pull-to-refresh only while the content is scrolled to the top
                    swipeRefreshLayout.isEnabled = scrollY == 0
                }
            }
        }
    }
}
