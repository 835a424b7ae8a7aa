/*
 * The "Android" JavaScript interface that the main screen adds to the container's WebView: the page
 * asks for its title, colours and themes, a URL, an intent or a page close, each handed to the view
 * model as an action.
 */
package bridge

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import ui.events.ClosePageAction
import ui.events.IframeAction
import ui.events.OnHeaderBackgroundColorChange
import ui.events.OnLoadUrl
import ui.events.OnOpenIntent
import ui.events.OnStatusBarColorChange
import ui.events.OnTitleColorChange
import ui.events.OnTitleTextChange
import ui.events.SetHeaderThemeAction
import ui.events.SetStatusBarThemeAction

class DynamicIframeJsBridge(private val onAction: (IframeAction) -> Unit) {
    @JavascriptInterface fun onTitleTextChange(title: String) = onAction(OnTitleTextChange(title))
    @JavascriptInterface fun onTitleColorChange(hexCode: String) = onAction(OnTitleColorChange(hexCode))
    @JavascriptInterface fun onHeaderBackgroundColorChange(hexCode: String) = onAction(OnHeaderBackgroundColorChange(hexCode))
    @JavascriptInterface fun onHeaderBackgroundThemeChange(isLight: Boolean) = onAction(SetHeaderThemeAction(isLight))
    @JavascriptInterface fun onStatusBarColorChange(hexCode: String) = onAction(OnStatusBarColorChange(hexCode))
    @JavascriptInterface fun onStatusBarThemeChange(isLight: Boolean) = onAction(SetStatusBarThemeAction(isLight))
    @JavascriptInterface fun onLoadUrl(url: String) = onAction(OnLoadUrl(url, false))
    @JavascriptInterface fun onOpenIntent(uri: String) = onAction(OnOpenIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri))))
    @JavascriptInterface fun closePage() = onAction(ClosePageAction)
}
