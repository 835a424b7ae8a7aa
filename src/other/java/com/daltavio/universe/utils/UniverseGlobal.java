/*
 * Holds process-wide Universe settings in static fields behind one INSTANCE: the auth, payment and
 * web view providers, the plugin list, the allowed navigation hosts and two progress flags.
 * IframeFactory.createIframe writes the providers, plugins and hosts on each call, replacing
 * earlier values for every reader, while the two flags have public setters any caller can use. The
 * $universe_release suffix is the name Kotlin gives internal setters, which limits them to the
 * module.
 */
package com.daltavio.universe.utils;

import com.daltavio.universe.interfaces.AuthProvider;
import com.daltavio.universe.interfaces.PaymentProvider;
import com.daltavio.universe.interfaces.WebViewProvider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UniverseGlobal {
    public static final UniverseGlobal INSTANCE;
    private static AuthProvider authProvider = null;
    private static boolean authenticationIsLoading = false;
    private static boolean paymentInProgress = false;
    private static PaymentProvider paymentProvider = null;
    /**
     * Starts as an empty array rather than null, and its setter rejects null, so readers can
     * iterate it without a null check.
     */
    private static String[] allowedNavigations = new String[0];
    /**
     * Null until set; getPlugins only casts it, so callers receive this same list object.
     */
    private static List<? extends Object> plugins = null;
    private static WebViewProvider webViewProvider = null;
    static {
        INSTANCE = new UniverseGlobal();
    }

    private UniverseGlobal() {
    }

    public final String[] getAllowedNavigations() {
        return allowedNavigations;
    }

    public final AuthProvider getAuthProvider() {
        return authProvider;
    }

    public final boolean getAuthenticationIsLoading() {
        return authenticationIsLoading;
    }

    public final boolean getPaymentInProgress() {
        return paymentInProgress;
    }

    public final PaymentProvider getPaymentProvider() {
        return paymentProvider;
    }

    @SuppressWarnings("unchecked")
    public final List<Object> getPlugins() {
        return (List<Object>) plugins;
    }

    public final WebViewProvider getWebViewProvider() {
        return webViewProvider;
    }

    public final void setAllowedNavigations$universe_release(String[] navigations) {
        Intrinsics.checkNotNullParameter(navigations, "<set-?>");
        allowedNavigations = navigations;
    }

    public final void setAuthProvider$universe_release(AuthProvider authProvider) {
        UniverseGlobal.authProvider = authProvider;
    }

    public final void setAuthenticationIsLoading(boolean loading) {
        authenticationIsLoading = loading;
    }

    public final void setPaymentInProgress(boolean inProgress) {
        paymentInProgress = inProgress;
    }

    public final void setPaymentProvider$universe_release(PaymentProvider paymentProvider) {
        UniverseGlobal.paymentProvider = paymentProvider;
    }

    public final void setPlugins$universe_release(List<? extends Object> list) {
        plugins = list;
    }

    public final void setWebViewProvider$universe_release(WebViewProvider webViewProvider) {
        UniverseGlobal.webViewProvider = webViewProvider;
    }
}
