/*
 * Keeps the iframe screen's state as one EvroLorState value in stateFlow and turns each
 * IframeAction into a state change, a queued effect or a coroutine. Every state write reads the
 * current value, builds a copy with one or two slots replaced and repeats until g returns true.
 * The dialog listeners reach this class through handleAction. uiState is the same object as
 * stateFlow, so readers of either see each write. URLs from OnLoadUrl can first pass through
 * resolveTargetUrl, which may rebuild them on the configured base before a LoadUrlEffect is
 * queued.
 */
package app.evrolor;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.V_2;
import androidx.lifecycle.a0_2;

import app.action.Close;
import app.action.DoLogout;
import app.action.DoRefreshToken;
import app.action.IframeAction;
import app.action.Initialize;
import app.action.OnErrorConnectionDialogVisibility;
import app.action.OnHeaderBackgroundColorChange;
import app.action.OnHeaderBackgroundThemeChange;
import app.action.OnLoadUrl;
import app.action.OnLoadingUpdated;
import app.action.OnOpenIntent;
import app.action.OnStatusBarColorChange;
import app.action.OnStatusBarThemeChange;
import app.action.OnTitleColorChange;
import app.action.OnTitleTextChange;
import app.action.OnUpdateDialogVisibility;
import app.action.Retry;
import app.action.ShowErrorDialog;
import app.capacitor.http.PluginUtils;
import app.config.IframeConfig;
import app.effect.CloseEffect;
import app.effect.IframeEffect;
import app.effect.LoadUrlEffect;
import app.effect.OpenIntentEffect;
import app.effect.RetryEffect;
import app.effect.ShowErrorDialogEffect;
import app.event.IframeEventHandler;
import app.repository.AuthRepository;
import app.state.EvroLorState;

import com.daltavio.universe.interfaces.LogoutListener;
import com.daltavio.universe.interfaces.RefreshTokenListener;
import com.daltavio.universe.utils.UniverseGlobal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import v6.M_2;

import y6.Q_2;

public final class EvroLorViewModel extends a0_2 {
    public final Q_2 stateFlow;
    public final Q_2 uiState;
    public final IframeEventHandler eventHandler;
    public final AuthRepository authRepository;
    /**
     * Only written in this class when resolveTargetUrl clears it to null.
     */
    public Uri pendingUri;

    public EvroLorViewModel(AuthRepository authRepository, IframeEventHandler eventHandler) {
        this.authRepository = authRepository;
        this.eventHandler = eventHandler;
        // Starts with every slot empty or false and effects set to Z5.u_2.a. uiState below refers
        // to this same object rather than a copy.
        this.stateFlow = y6.C_2.b(new EvroLorState(false, null, false, false, 0, null, null, null, null, null, null, Z5.u_2.a));
        this.uiState = this.stateFlow;
    }

    public static final void setLoading(EvroLorViewModel viewModel, boolean loading) {
        Q_2 flow = viewModel.stateFlow;
        Object value;
        // The loop body is empty because the read and copy happen in the condition. Mask 4094
        // leaves only bit 0 clear, the slot of loading, the one real argument, and the other
        // masked slots are carried over from the current state.
        while (!flow.g(value = flow.getValue(),
                EvroLorState.copy((EvroLorState) value, loading, null, false, false, 0, null, null, null, null, null, null, null, 4094))) {}
    }

    /**
     * Returns targetUrl untouched when a matches it to the configured url or loginUrl, where a
     * missing config or field counts as an empty string. Otherwise, when u holds, it repairs the p
     * parameter. When the target shares the configured authority, it rebuilds the URL on the
     * configured base.
     */
    public static String resolveTargetUrl(EvroLorViewModel viewModel, String targetUrl) {
        int index = 0;
        l6.i_2.e(targetUrl, "targetUrl");
        Q_2 flow = viewModel.stateFlow;
        IframeConfig config = ((EvroLorState) flow.getValue()).config;
        String urlConfig = config != null ? config.url : null;
        if (urlConfig == null) {
            urlConfig = "";
        }
        IframeConfig config2 = ((EvroLorState) flow.getValue()).config;
        String loginUrlValue = config2 != null ? config2.loginUrl : null;
        String loginUrl = loginUrlValue != null ? loginUrlValue : "";
        if (!l6.i_2.a(targetUrl, urlConfig) && !l6.i_2.a(targetUrl, loginUrl)) {
            Object parsedTarget;
            try {
                // A throwing parse is caught, and a k_2 result becomes a null Uri. Later steps
                // then treat the target as having no path, query or authority.
                parsedTarget = Uri.parse(targetUrl);
            } catch (Throwable th) {
                parsedTarget = PluginUtils.toFailure(th);
            }
            Uri targetUri = (Uri) (parsedTarget instanceof Y5.k_2 ? null : parsedTarget);
            Object parsedConfig;
            try {
                parsedConfig = Uri.parse(urlConfig);
            } catch (Throwable th) {
                parsedConfig = PluginUtils.toFailure(th);
            }
            Uri configUri = (Uri) (parsedConfig instanceof Y5.k_2 ? null : parsedConfig);
            // In this branch only the p query parameter is adjusted. If p is absent or lacks the
            // leading slash, the ?p= text in the URL is rewritten to ?p=%2F, the percent-encoded
            // slash.
            if (t6.e_2.u(targetUrl, urlConfig)) {
                String queryParameter = targetUri != null ? targetUri.getQueryParameter("p") : null;
                // The "p" parameter has to start with a slash
                if (queryParameter == null || !t6.m_2.s(queryParameter, "/", false)) {
                    targetUrl = t6.m_2.q(targetUrl, "?p=", "?p=%2F");
                }
            } else {
                // The URL is rebuilt only when the target's authority matches the configured one.
                // Otherwise it is returned as given.
                if (l6.i_2.a(targetUri != null ? targetUri.getAuthority() : null, configUri != null ? configUri.getAuthority() : null)) {
                    // Rebuild the URL on the configured base, passing the path after "basic" in the "p" parameter
                    String path;
                    ArrayList segments;
                    if (targetUri != null && (path = targetUri.getPath()) != null) {
                        // Parts for which n holds are dropped, so segments holds only the path
                        // parts that remain.
                        Iterable parts = (Iterable) t6.e_2.I(path, new char[]{'/'});
                        segments = new ArrayList<>();
                        for (Object part : parts) {
                            if (!t6.m_2.n((String) part)) {
                                segments.add(part);
                            }
                        }
                    } else {
                        segments = null;
                    }
                    // indexOf gives -1 when there is no basic segment, so the loop below keeps
                    // every segment. With null segments the 0 is never used, because subPath stays
                    // null.
                    int basicIndex = segments != null ? segments.indexOf("basic") : 0;
                    String subPath;
                    if (segments != null) {
                        ArrayList keptSegments = new ArrayList<>();
                        for (Object segment : segments) {
                            int nextIndex = index + 1;
                            if (index < 0) {
                                Z5.m_2.j0();
                                throw null;
                            }
                            String keptSegment = (String) segment;
                            // Drops every segment up to and including basic. For segments [app,
                            // basic, home, list], basicIndex is 1, so indices 0 and 1 are skipped
                            // and home and list are kept.
                            if (index <= basicIndex) {
                                keptSegment = null;
                            }
                            if (keptSegment != null) {
                                keptSegments.add(keptSegment);
                            }
                            index = nextIndex;
                        }
                        subPath = Z5.l_2.v0(keptSegments, "/", "/", null, null, 60);
                    } else {
                        subPath = null;
                    }
                    // Scheme, authority and base path all come from the configured URL, not the
                    // target, so the target's remaining path and query survive only inside p.
                    Uri.Builder builder = new Uri.Builder().scheme(configUri != null ? configUri.getScheme() : null)
                            .authority(configUri != null ? configUri.getAuthority() : null);
                    if (configUri != null) {
                        List<String> pathSegments = configUri.getPathSegments();
                        if (pathSegments != null) {
                            for (String pathSegment : pathSegments) {
                                builder.appendPath(pathSegment);
                            }
                        }
                    }
                    if (subPath != null && !t6.m_2.n(subPath)) {
                        // targetUri cannot be null here: a non-null subPath needs non-null
                        // segments, which exist only when targetUri had a path.
                        String query = targetUri.getQuery();
                        // When n does not hold for the target's query, the query is appended after
                        // a ? inside the p value, so appendQueryParameter encodes it into p rather
                        // than adding top-level parameters.
                        builder.appendQueryParameter("p",
                                query != null && !t6.m_2.n(query) ? subPath + "?" + targetUri.getQuery() : subPath);
                    }
                    targetUrl = builder.build().toString();
                    l6.i_2.d(targetUrl, "toString(...)");
                }
                // Cleared on every call that passes the equality check but not u, including calls
                // for targets on other authorities.
                viewModel.pendingUri = null;
            }
        }
        return targetUrl;
    }

    /**
     * Appends effect to the state's effects through C0 and writes the result back. Mask 2047
     * leaves only bit 11 clear, the effects slot, so nothing else changes. Nothing in this class
     * removes effects.
     */
    public final void addEffect(IframeEffect effect) {
        Q_2 flow;
        Object value;
        EvroLorState state;
        do {
            flow = this.stateFlow;
            value = flow.getValue();
            state = (EvroLorState) value;
        } while (!flow.g(value, EvroLorState.copy(state, false, null, false, false, 0, null, null, null, null, null, null, Z5.l_2.C0((Collection) state.effects, effect), 2047)));
    }

    /**
     * Dispatches on the action in a fixed order. Singleton actions are matched with a, the rest
     * with instanceof, and an action matching no branch is ignored.
     */
    public final void handleAction(IframeAction action) {
        l6.i_2.e(action, "action");
        Retry retry = Retry.INSTANCE;
        if (l6.i_2.a(action, retry)) {
            addEffect(RetryEffect.INSTANCE);
            return;
        }
        if (l6.i_2.a(action, Initialize.INSTANCE)) {
            // Initialize only starts InitializeCoroutine through v6.E_2.r and returns at once.
            v6.E_2.r(V_2.i(this), null, 0, new InitializeCoroutine(this, null), 3);
            return;
        }
        if (action instanceof OnUpdateDialogVisibility) {
            OnUpdateDialogVisibility onUpdateDialogVisibility = (OnUpdateDialogVisibility) action;
            Q_2 flow = this.stateFlow;
            while (true) {
                Object value = flow.getValue();
                EvroLorState state = (EvroLorState) value;
                IframeConfig config = state.config;
                boolean visible = onUpdateDialogVisibility.isVisible;
                IframeConfig updatedConfig = null;
                if (config != null) {
                    // Hiding the update dialog also clears the config's update flag
                    Boolean bool = !visible ? Boolean.FALSE : null;
                    // Showing the dialog, with visible true, keeps the config's existing
                    // showUpdate.
                    boolean showUpdate = bool != null ? bool.booleanValue() : config.showUpdate;
                    String sslPinningKey = config.sslPinningKey;
                    l6.i_2.e(sslPinningKey, "sslPinningKey");
                    String url = config.url;
                    l6.i_2.e(url, "url");
                    String loginUrl = config.loginUrl;
                    l6.i_2.e(loginUrl, "loginUrl");
                    String loginType = config.loginType;
                    l6.i_2.e(loginType, "loginType");
                    String paymentUrl = config.paymentUrl;
                    l6.i_2.e(paymentUrl, "paymentUrl");
                    List allowedHostNames = config.allowedHostNames;
                    l6.i_2.e(allowedHostNames, "allowedHostNames");
                    // The rebuilt config copies every other field unchanged, including
                    // forceUpdate.
                    updatedConfig = new IframeConfig(sslPinningKey, url, config.forceUpdate, showUpdate, loginUrl, loginType, paymentUrl, allowedHostNames);
                }
                // Mask 4089 clears bits 1 and 2, so both the rebuilt config and the visibility
                // flag are written. With no config, null is written, matching what the slot
                // already held.
                if (flow.g(value, EvroLorState.copy(state, false, updatedConfig, visible, false, 0, null, null, null, null, null, null, null, 4089))) {
                    return;
                }
            }
        } else {
            if (action instanceof OnErrorConnectionDialogVisibility) {
                boolean isVisible = ((OnErrorConnectionDialogVisibility) action).isVisible;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, isVisible, 0, null, null, null, null, null, null, null, 4087)));
                return;
            }
            if (action instanceof OnLoadingUpdated) {
                int progress = ((OnLoadingUpdated) action).progress;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, progress, null, null, null, null, null, null, null, 4079)));
                return;
            }
            // Each single-field update below follows the same pattern, with the cleared mask bit
            // matching the argument's slot: 3967 clears bit 7 for the header theme, 4031 bit 6 for
            // the status bar color, 4063 bit 5 for the status bar theme, 3583 bit 9 for the title
            // color, 3071 bit 10 for the title text and 3839 bit 8 for the header color.
            if (action instanceof OnHeaderBackgroundThemeChange) {
                boolean isLight = ((OnHeaderBackgroundThemeChange) action).isLight;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, null, null, isLight, null, null, null, null, 3967)));
                return;
            }
            if (action instanceof OnStatusBarColorChange) {
                String hexCode = ((OnStatusBarColorChange) action).hexCode;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, null, hexCode, null, null, null, null, null, 4031)));
                return;
            }
            if (action instanceof OnStatusBarThemeChange) {
                boolean isLight = ((OnStatusBarThemeChange) action).isLight;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, isLight, null, null, null, null, null, null, 4063)));
                return;
            }
            if (action instanceof OnTitleColorChange) {
                final String color = ((OnTitleColorChange) action).hexCode;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, null, null, null, null, color, null, null, 3583)));
                return;
            }
            if (action instanceof OnTitleTextChange) {
                final String title = ((OnTitleTextChange) action).title;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, null, null, null, null, null, title, null, 3071)));
                return;
            }
            if (action instanceof OnHeaderBackgroundColorChange) {
                final String color = ((OnHeaderBackgroundColorChange) action).hexCode;
                Q_2 flow = this.stateFlow;
                Object value;
                do {
                    value = flow.getValue();
                } while (!flow.g(value, EvroLorState.copy((EvroLorState) value, false, null, false, false, 0, null, null, null, color, null, null, null, 3839)));
                return;
            }
            if (action instanceof ShowErrorDialog) {
                // The effect always carries the Retry singleton, whatever the ShowErrorDialog
                // action itself holds.
                addEffect(new ShowErrorDialogEffect(retry));
                return;
            }
            if (l6.i_2.a(action, Close.INSTANCE)) {
                addEffect(CloseEffect.INSTANCE);
                return;
            }
            if (action instanceof OnOpenIntent) {
                Intent intent = ((OnOpenIntent) action).intent;
                addEffect(new OpenIntentEffect(intent));
                return;
            }
            if (action instanceof OnLoadUrl) {
                OnLoadUrl onLoadUrl = (OnLoadUrl) action;
                String deeplinkUrl = onLoadUrl.deeplinkUrl;
                // Only actions flagged shouldPreprocess pass through resolveTargetUrl. Others load
                // deeplinkUrl exactly as received.
                if (onLoadUrl.shouldPreprocess) {
                    deeplinkUrl = resolveTargetUrl(this, deeplinkUrl);
                }
                addEffect(new LoadUrlEffect(deeplinkUrl));
                return;
            }
            if (action instanceof DoRefreshToken) {
                DoRefreshToken doRefreshToken = (DoRefreshToken) action;
                IframeConfig config2 = ((EvroLorState) this.stateFlow.getValue()).config;
                String configUrl = config2 != null ? config2.url : null;
                // A missing config gives an empty base URL, and the refresh is still attempted
                // with it.
                String baseUrl = configUrl == null ? "" : configUrl;
                boolean authenticationIsLoading = UniverseGlobal.INSTANCE.getAuthenticationIsLoading();
                RefreshTokenListener refreshTokenListener = doRefreshToken.refreshTokenListener;
                // While UniverseGlobal reports that authentication is already loading, the request
                // fails at once through the listener and no coroutine starts.
                if (authenticationIsLoading) {
                    refreshTokenListener.onFailed();
                    return;
                } else {
                    // RefreshTokenCoroutine receives the base URL, public key, listener and
                    // callback URL, and M_2.b is passed the same way as in the logout branch.
                    v6.E_2.r(V_2.i(this), M_2.b, 0, new RefreshTokenCoroutine(this, baseUrl, doRefreshToken.publicKey, refreshTokenListener, doRefreshToken.callbackUrl, null), 2);
                    return;
                }
            }
            if (action instanceof DoLogout) {
                LogoutListener listener = ((DoLogout) action).listener;
                // DoLogout is the last branch, so any action not matched above falls through this
                // one and nothing happens.
                v6.E_2.r(V_2.i(this), M_2.b, 0, new LogoutCoroutine(this, listener, null), 2);
            }
        }
    }
}
