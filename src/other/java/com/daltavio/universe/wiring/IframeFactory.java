/*
 * Builds an IframeController for a Universe page: createIframe first publishes the providers,
 * plugin list and allowed hosts to UniverseGlobal, then creates a UniverseFragment for the URL and
 * three UniverseWebLambda actions bound to it. Because the settings are global, a later call
 * replaces them for fragments created earlier.
 */
package com.daltavio.universe.wiring;

import androidx.fragment.app.FragmentManager;

import universe.webview.UniverseFragmentCallbacks;
import universe.webview.UniverseWebLambda;

import com.daltavio.universe.config.IframeController;
import com.daltavio.universe.interfaces.AuthProvider;
import com.daltavio.universe.interfaces.PaymentProvider;
import com.daltavio.universe.interfaces.WebViewProvider;
import com.daltavio.universe.presentation.UniverseFragment;
import com.daltavio.universe.utils.UniverseGlobal;
import com.daltavio.universe.utils.UniverseListener;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class IframeFactory {
    public static final IframeFactory INSTANCE = new IframeFactory();

    private IframeFactory() {
    }

    public static final IframeController createIframe(String url, UniverseListener universeListener, List<? extends Object> list, FragmentManager fragmentManager, String[] allowedHostnames, WebViewProvider webViewProvider, AuthProvider authProvider, PaymentProvider paymentProvider) {
        // Only url, fragmentManager and allowedHostnames are required; null providers or a null
        // plugin list are stored as given, replacing earlier global values.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(allowedHostnames, "allowedHostnames");
        UniverseGlobal universeGlobal = UniverseGlobal.INSTANCE;
        universeGlobal.setWebViewProvider$universe_release(webViewProvider);
        universeGlobal.setPaymentProvider$universe_release(paymentProvider);
        universeGlobal.setPlugins$universe_release(list);
        universeGlobal.setAuthProvider$universe_release(authProvider);
        universeGlobal.setAllowedNavigations$universe_release(allowedHostnames);
        UniverseFragment universeFragment = new UniverseFragment();
        universeFragment.url = url;
        // The three lambdas differ only by index 0, 1 and 2, and reach IframeController in that
        // order after the fragment.
        UniverseWebLambda clearCacheAction = new UniverseWebLambda(universeFragment, 0);
        UniverseWebLambda reloadAction = new UniverseWebLambda(universeFragment, 1);
        UniverseWebLambda goBackAction = new UniverseWebLambda(universeFragment, 2);
        // The fragment is not added to fragmentManager here; the listener fires when fragments
        // attach to that manager, which takes the caller's own transaction.
        fragmentManager.addFragmentOnAttachListener(new UniverseFragmentCallbacks(universeFragment, universeListener));
        return new IframeController(universeFragment, clearCacheAction, reloadAction, goBackAction);
    }



}
