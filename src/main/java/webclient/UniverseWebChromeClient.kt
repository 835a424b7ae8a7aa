/*
 * Capacitor's chrome client that also hands the loading progress and the page's console messages
 * to the container's callbacks.
 */
package webclient

import android.webkit.ConsoleMessage
import android.webkit.WebView
import com.daltavio.universe.presentation.UniverseLogger
import com.daltavio.universe.utils.UniverseWebViewHelper
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeWebChromeClient

/**
 * Both callbacks may be null, and each is called only when present.
 */
class UniverseWebChromeClient(
    bridge: Bridge,
    private val onLoadingCallback: ((Int) -> Unit)?,
    private val onConsoleLog: ((ConsoleMessage) -> Unit)?
) : BridgeWebChromeClient(bridge) {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // The base class handles progress first, then the helper receives the value together with
        // the callback.
        super.onProgressChanged(view, newProgress)
        UniverseWebViewHelper.setLoadingProgress(newProgress, onLoadingCallback)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        UniverseLogger.logWebConsole(consoleMessage)
        onConsoleLog?.invoke(consoleMessage)
        // The result is the base class's answer on whether the message counts as handled.
        return super.onConsoleMessage(consoleMessage)
    }
}
