/*
 * Exposes a native entry point that returns an IframeController for a URL. The init block loads
 * the core-evrolor library the first time the object is accessed, so the library is in place
 * before load can run.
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

    init {
        System.loadLibrary("core-evrolor")
    }

    @JvmStatic
    external fun load(
        url: String,
        listener: UniverseListener? = null,
        plugins: List<Any>? = null,
        fragmentManager: FragmentManager,
        allowedNavigations: Array<String> = arrayOf(),
        webViewProvider: WebViewProvider? = UniverseGlobal.webViewProvider,
        authProvider: AuthProvider? = UniverseGlobal.authProvider,
        paymentProvider: PaymentProvider? = UniverseGlobal.paymentProvider
    ): IframeController
}
