/*
 * Holds process-wide mutable state in a singleton; the providers, plugins and allowed navigations
 * can be replaced only from inside this module.
 */
package com.daltavio.universe.utils

import com.daltavio.universe.interfaces.AuthProvider
import com.daltavio.universe.interfaces.PaymentProvider
import com.daltavio.universe.interfaces.WebViewProvider

object UniverseGlobal {
    var plugins: List<Any>? = null
        internal set
    /**
     * Starts as an empty array rather than null, so readers never need a null check.
     */
    var allowedNavigations = arrayOf<String>()
        internal set
    var paymentInProgress = false
    var authProvider: AuthProvider? = null
        internal set
    var authenticationIsLoading: Boolean = false
    var paymentProvider: PaymentProvider? = null
        internal set
    var webViewProvider: WebViewProvider? = null
        internal set
}
