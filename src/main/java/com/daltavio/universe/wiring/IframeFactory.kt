/*
 * Builds an embedded web fragment for a URL and the controller that drives it. Providers, plugins
 * and allowed hostnames are not passed to the fragment directly but stored in the shared
 * UniverseGlobal state, so each call replaces whatever an earlier call stored there. The fragment
 * is then wrapped in three UniverseWebLambda objects, told apart by index, and a
 * UniverseFragmentCallbacks pairing it with the caller's UniverseListener is registered on the given
 * FragmentManager before the controller is returned.
 */
package com.daltavio.universe.wiring

import androidx.fragment.app.FragmentManager

import universe.webview.UniverseFragmentCallbacks
import universe.webview.UniverseWebLambda

import com.daltavio.universe.config.IframeController
import com.daltavio.universe.interfaces.AuthProvider
import com.daltavio.universe.interfaces.PaymentProvider
import com.daltavio.universe.interfaces.WebViewProvider
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener

object IframeFactory {

    @JvmStatic
    fun createIframe(
        url: String,
        listener: UniverseListener?,
        plugins: List<Any>?,
        fragmentManager: FragmentManager,
        allowedHostnames: Array<String>,
        webViewProvider: WebViewProvider?,
        authProvider: AuthProvider?,
        paymentProvider: PaymentProvider?
    ): IframeController {
        // Providers and plugins are shared with the fragment through UniverseGlobal
        UniverseGlobal.webViewProvider = webViewProvider
        UniverseGlobal.paymentProvider = paymentProvider
        UniverseGlobal.plugins = plugins
        UniverseGlobal.authProvider = authProvider
        UniverseGlobal.allowedNavigations = allowedHostnames
        val fragment = UniverseFragment()
        // The URL is the one setting held on the fragment itself; everything else reaches it
        // through UniverseGlobal.
        fragment.url = url
        val clearCacheAction = UniverseWebLambda(fragment, 0)
        val reloadAction = UniverseWebLambda(fragment, 1)
        val goBackAction = UniverseWebLambda(fragment, 2)
        val attachListener = UniverseFragmentCallbacks(fragment, listener)
        fragmentManager.addFragmentOnAttachListener(attachListener)
        return IframeController(fragment, { clearCacheAction.invoke() }, { reloadAction.invoke() }, { goBackAction.invoke() as Boolean })
    }
}
