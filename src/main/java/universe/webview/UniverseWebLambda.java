/*
 * Packs three no-argument actions on a fragment's WebView into one Function0, chosen by switchId:
 * clearing the WebView cache, logging the current URL and then reloading, and going back in
 * history. Each branch reads the WebView from the fragment again, so a fragment without a WebView
 * simply skips the action.
 */
package universe.webview;

import android.webkit.WebView;

import kotlin.jvm.internal.Lambda;

import com.daltavio.universe.presentation.UniverseFragment;
import com.daltavio.universe.presentation.UniverseLogger;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class UniverseWebLambda extends Lambda implements Function0 {
    /**
     * 0 clears the cache, 1 reloads and 2 navigates back; any other value returns the fragment
     * itself.
     */
    public final int switchId;

    public final UniverseFragment fragment;

    public UniverseWebLambda(UniverseFragment universeFragment, int switchId) {
        super(0);
        this.switchId = switchId;
        this.fragment = universeFragment;
    }

    public final Object invoke() {
        UniverseFragment universeFragment = this.fragment;
        switch (this.switchId) {
            case 0:
                universeFragment.clearWebViewCache();
                return Unit.INSTANCE;
            case 1:
                WebView currentWebView = universeFragment.getWebView();
                // The URL is read before the reload so the log records the page being reloaded;
                // null is logged when no WebView exists.
                UniverseLogger.INSTANCE.reload(currentWebView != null ? currentWebView.getUrl() : null);
                WebView webView = universeFragment.getWebView();
                if (webView != null) {
                    webView.reload();
                }
                return Unit.INSTANCE;
            case 2:
                WebView backWebView = universeFragment.getWebView();
                boolean canGoBack = backWebView != null && backWebView.canGoBack();
                if (canGoBack) {
                    WebView webView2 = universeFragment.getWebView();
                    if (webView2 != null) {
                        webView2.goBack();
                    }
                }
                // Returns a boxed Boolean that tells the caller whether a back navigation
                // happened, e.g. false when history is empty or there is no WebView.
                return canGoBack;
            default:
                return universeFragment;
        }
    }
}
