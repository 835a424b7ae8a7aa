/*
 * Configures WebViews for the bridge and opens external links. setupWebview installs a chrome
 * client that forwards progress and console messages, attaches the given view client (which
 * wvClient can build so that load errors reach its callback), fixes the zoom, storage and window
 * settings, and turns on cookies.
 */
package com.daltavio.universe.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.CookieManager

import com.getcapacitor.Bridge
import com.getcapacitor.BridgeWebViewClient

import webclient.UniverseWebChromeClient
import webclient.UniverseWebViewClient

object UniverseWebViewHelper {
    private const val TAG = "UniverseWebViewHelper"
    private const val PROGRESS_100 = 100

    fun loadAppLink(context: Context, appLink: String) {
        // Failures to open the link are swallowed
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
            // NEW_TASK lets the activity start even when the context is not an Activity, such as
            // an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, null)
        }
    }

    fun setLoadingProgress(newProgress: Int = -1, onLoadingCallback: ((Int) -> Unit)?) {
        // Only values up to 100 are forwarded, and the default -1 also passes:
        // setLoadingProgress(onLoadingCallback = cb) calls cb(-1).
        if (newProgress <= PROGRESS_100) { onLoadingCallback?.invoke(newProgress) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setupWebview(
        webview: WebView,
        bridge: Bridge,
        onLoadingCallback: ((Int) -> Unit)? = null,
        wvClient: WebViewClient,
        onConsoleLog: ((ConsoleMessage) -> Unit)? = null
    ) {
        webview.webChromeClient = UniverseWebChromeClient(bridge, onLoadingCallback, onConsoleLog)
        webview.webViewClient = wvClient
        webview.settings.apply{
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            domStorageEnabled = true
            // Pages cannot open popups or extra windows, so such requests stay in this single
            // view.
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)

            javaScriptEnabled = true
            allowContentAccess = true
        }

        // CookieManager is a process-wide singleton, so this turns on cookies for every WebView in
        // the app, not just this one.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
    }

    @JvmStatic
    fun wvClient(
        bridge: Bridge,
        onErrorReceived: (message:String, statusCode: Int) -> Unit,
    ): BridgeWebViewClient {
        return UniverseWebViewClient(bridge, onErrorReceived)
    }
}
