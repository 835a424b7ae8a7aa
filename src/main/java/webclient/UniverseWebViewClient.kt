/*
 * Capacitor's web view client that also hands a failed page load (message and error code) to the
 * container's callback.
 */
package webclient

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeWebViewClient

class UniverseWebViewClient(
    bridge: Bridge,
    private val onErrorReceived: (message: String, statusCode: Int) -> Unit
) : BridgeWebViewClient(bridge) {

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) onErrorReceived(error.description.toString(), error.errorCode)
    }
}
