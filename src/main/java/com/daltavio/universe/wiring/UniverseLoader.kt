/*
 * Entry point that returns an IframeController for a URL: load hands its arguments to
 * IframeFactory.createIframe.
 */
package com.daltavio.universe.wiring

import androidx.fragment.app.FragmentManager

import com.daltavio.universe.config.IframeController
import com.daltavio.universe.interfaces.AuthProvider
import com.daltavio.universe.interfaces.PaymentProvider
import com.daltavio.universe.interfaces.WebViewProvider
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener

object UniverseLoader {

    @JvmStatic
    fun load(
        url: String,
        listener: UniverseListener? = null,
        plugins: List<Any>? = UniverseGlobal.plugins,
        fragmentManager: FragmentManager,
        allowedNavigations: Array<String> = arrayOf(),
        webViewProvider: WebViewProvider? = UniverseGlobal.webViewProvider,
        authProvider: AuthProvider? = UniverseGlobal.authProvider,
        paymentProvider: PaymentProvider? = UniverseGlobal.paymentProvider
    ): IframeController = IframeFactory.createIframe(
        url, listener, plugins, fragmentManager, allowedNavigations, webViewProvider, authProvider, paymentProvider
    )
}
