/*
 * Exposes four web-callable methods that read, save, refresh and clear login tokens stored per
 * public key. getToken checks its inputs and asks the global AuthProvider for a login URL. It then
 * either returns the stored token or opens a login sheet aimed at that URL, with the encoded
 * callback URL appended. saveToken stores the token data, closes that sheet, and emits an
 * OpenCallbackUrl event. The shared UniverseGlobal authenticationIsLoading flag is set only in
 * doLogin when a sheet is about to be shown, and is cleared by closeLoginSheet or when showing
 * fails; getToken, doLogin and refreshToken reject with REJECT_AUTH_IN_PROGRESS while it is set.
 */
package com.daltavio.universe.plugin.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.daltavio.universe.events.UniverseEvent;
import com.daltavio.universe.events.UniverseEventBus;
import com.daltavio.universe.interfaces.AuthProvider;
import com.daltavio.universe.utils.UniverseGlobal;

import dialog.SheetDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import listener.AuthLogoutListener;
import listener.AuthRefreshTokenListener;

import login.LoginBottomSheet;

import org.json.JSONException;

import kotlin.text.StringsKt;

import app.capacitor.http.PluginUtils;

@CapacitorPlugin(name = "Auth")
public final class AuthPlugin extends Plugin {

    /**
     * Sent as the sender tag with the OpenCallbackUrl event.
     */
    private static final String TAG = "AuthPlugin";

    /**
     * These three messages are public, unlike the ones below.
     */
    public static final String REJECT_NULL_AUTH_PROVIDER = "Null AuthProvider";
    public static final String REJECT_RE_LOGIN_REQUIRED = "Please login again";
    public static final String REJECT_NULL_CONTEXT_ERROR = "Android null context error";

    private static final String REJECT_NO_PUBLIC_KEY = "Must provide a publicKey";
    private static final String REJECT_NO_CALLBACK_URL = "Must provide a callbackUrl";
    private static final String REJECT_AUTH_IN_PROGRESS = "Authentication in progress";
    private static final String REJECT_NO_LOGIN_URL = "No login url set in android";
    private static final String REJECT_NO_DATA = "Must provide a data";

    /**
     * Argument names read from each PluginCall; "data" is also the key of the token in getToken's
     * response.
     */
    public static final String CALL_KEY_PUBLIC_KEY = "publicKey";
    private static final String CALL_KEY_FORCE_LOGIN = "forceLogin";
    private static final String CALL_KEY_CALLBACK_URL = "callbackUrl";
    private static final String CALL_KEY_TOKEN_DATA = "data";

    /**
     * Used both to show the sheet in doLogin and to find it again in closeLoginSheet, so the two
     * must match.
     */
    private static final String SHEET_TAG = "LoginBottomSheet";

    /**
     * Settles the call in one of several ways: it rejects on bad input or a missing login URL,
     * resolves with the stored token, or starts a login and rejects to signal that one is under
     * way.
     */
    @PluginMethod
    public void getToken(PluginCall call) throws UnsupportedEncodingException {
        String publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null);
        // Defaults to false when the key is absent, so a normal call takes the stored-token path.
        Boolean forceLogin = call.getBoolean(CALL_KEY_FORCE_LOGIN, false);
        String callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null);
        // isBlank also rejects whitespace-only keys such as "  ", not just empty ones.
        if (publicKey == null || StringsKt.isBlank(publicKey)) {

            call.reject(REJECT_NO_PUBLIC_KEY, null, (Exception) null);
            return;
        }
        if (callbackUrl == null || StringsKt.isBlank(callbackUrl)) {

            call.reject(REJECT_NO_CALLBACK_URL, null, (Exception) null);
            return;
        }

        AuthProvider provider = UniverseGlobal.INSTANCE.getAuthProvider();
        if (provider != null) {
            String loginUrl = provider.getLoginUrl();
            // A null and a blank login URL both end in REJECT_NO_LOGIN_URL; setting loginUrl to
            // null after rejecting skips the block below.
            if (loginUrl != null) {
                if (StringsKt.isBlank(loginUrl)) {
                    loginUrl = null;
                    call.reject(REJECT_NO_LOGIN_URL, null, (Exception) null);
                }
                if (loginUrl != null) {
                    String encodedCallbackUrl = URLEncoder.encode(callbackUrl, StandardCharsets.UTF_8.name());
                    // A forced login skips the stored token and starts a login whenever the bridge
                    // and context exist. It then rejects with REJECT_AUTH_IN_PROGRESS in every
                    // case, so this path never returns a token.
                    if (Boolean.TRUE.equals(forceLogin)) {
                        if (this.bridge != null && this.bridge.getContext() != null) {
                            doLogin(loginUrl + "?callbackUrl=" + encodedCallbackUrl, call);
                        }
                        call.reject(REJECT_AUTH_IN_PROGRESS, null, (Exception) null);
                    } else {
                        Context context = this.bridge.getContext();
                        if (context == null) {
                            call.reject(REJECT_NULL_CONTEXT_ERROR, null, (Exception) null);
                        } else {
                            // Looks up the token saved under this public key, the same key
                            // saveToken writes with.
                            String token = PluginUtils.readToken(context, publicKey);
                            if (token == null || StringsKt.isBlank(token)) {
                                // When no login is under way, it starts one and rejects with
                                // REJECT_RE_LOGIN_REQUIRED. While one is already running, it only
                                // rejects, so no second sheet is opened.
                                if (!UniverseGlobal.INSTANCE.getAuthenticationIsLoading()) {

                                    doLogin(loginUrl + "?callbackUrl=" + encodedCallbackUrl, call);
                                    call.reject(REJECT_RE_LOGIN_REQUIRED, null, (Exception) null);
                                } else {
                                    call.reject(REJECT_AUTH_IN_PROGRESS, null, (Exception) null);
                                }
                            } else {
                                // Resolves with { data: <token> }.
                                JSObject response = new JSObject();
                                response.put(CALL_KEY_TOKEN_DATA, token);

                                call.resolve(response);
                            }
                        }

                    }
                }
            } else {
                call.reject(REJECT_NO_LOGIN_URL, null, (Exception) null);
            }
        } else {
            // Without a provider there is no login URL either.
            call.reject(REJECT_NO_LOGIN_URL, null, (Exception) null);
        }
    }

    /**
     * Prepares login, clears the WebView cache and shows a login sheet the user cannot dismiss.
     * The loading flag set here is cleared in closeLoginSheet, or at once when no sheet is shown.
     */
    private void doLogin(String url, PluginCall call) {
        // Runs first, before the cache clear and before the loading-flag check, so it runs even
        // when the call is then rejected as in progress.
        PluginUtils.prepareLogin(getContext());

        if (this.bridge != null) {
            Activity activity = this.bridge.getActivity();
            if (activity != null) {
                // WebView methods must run on the UI thread, so the cache clear is posted there
                // and may finish after the sheet is shown.
                activity.runOnUiThread(() -> clearWebViewCacheForLogin(this));
            }
        }
        if (this.bridge != null) {
            FragmentActivity activity = this.bridge.getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Check-then-set on the shared flag: the first caller shows the sheet, and
                    // later callers are rejected at the else branch until the flag is cleared.
                    if (!UniverseGlobal.INSTANCE.getAuthenticationIsLoading()) {
                        UniverseGlobal.INSTANCE.setAuthenticationIsLoading(true);

                        try {
                            // Showing a fragment after the activity saved its state throws, so in
                            // that case the flag is reset and nothing is shown.
                            if (!fragmentManager.isStateSaved()) {
                                LoginBottomSheet sheet = new LoginBottomSheet();
                                Bundle arguments = new Bundle();
                                // The sheet gets the full login URL and isDismissible=false as
                                // fragment arguments.
                                arguments.putString("url", url);
                                arguments.putBoolean("isDismissible", false);
                                sheet.setArguments(arguments);
                                sheet.show(fragmentManager, SHEET_TAG);
                            } else {
                                // No sheet is shown, so no login is in progress.
                                UniverseGlobal.INSTANCE.setAuthenticationIsLoading(false);
                            }
                        } catch (Throwable e) {
                            // Any failure while building or showing the sheet resets the flag, so
                            // a later getToken can still try to log in.
                            UniverseGlobal.INSTANCE.setAuthenticationIsLoading(false);
                            PluginUtils.logError(e);

                        }
                    } else {
                        call.reject(REJECT_AUTH_IN_PROGRESS, null, (Exception) null);
                    }
                }
            }
        }
    }

    /**
     * The WebView cache clear is posted to the UI thread before the provider is asked to log out.
     * The call is then passed to AuthLogoutListener together with the context, and is rejected
     * here only when the context or provider is missing.
     */
    @PluginMethod
    public void logout(PluginCall call) {
        if (this.bridge.getContext() != null) {
            Activity activity = this.bridge.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> clearWebViewCacheForLogout(this));
            }

            AuthProvider provider = UniverseGlobal.INSTANCE.getAuthProvider();
            if (provider != null) {
                provider.logout(new AuthLogoutListener(call, this.bridge.getContext()));
            } else {
                call.reject(REJECT_NULL_AUTH_PROVIDER, null, (Exception) null);
            }
        } else {
            call.reject(REJECT_NULL_CONTEXT_ERROR, null, (Exception) null);
        }
    }

    /**
     * Checks run in order: the public key, the callback URL, a stored refresh token, the loading
     * flag, then the provider. The first one that fails rejects the call, and only a call that
     * passes all of them reaches the provider.
     */
    @PluginMethod
    public void refreshToken(PluginCall call) throws JSONException {
        String publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null);
        String callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null);

        if (publicKey == null || StringsKt.isBlank(publicKey)) {
            call.reject(REJECT_NO_PUBLIC_KEY, null, (Exception) null);
            return;
        }

        if (callbackUrl == null || StringsKt.isBlank(callbackUrl)) {
            call.reject(REJECT_NO_CALLBACK_URL, null, (Exception) null);
            return;
        }

        // Reads only the "refresh_token" field of the token stored under this public key; if it is
        // missing, a full login is needed.
        String refreshToken = PluginUtils.readTokenField(this.bridge.getContext(), publicKey, "refresh_token");
        if (refreshToken == null || StringsKt.isBlank(refreshToken)) {
            call.reject(REJECT_RE_LOGIN_REQUIRED, null, (Exception) null);
            return;
        }
        if (UniverseGlobal.INSTANCE.getAuthenticationIsLoading()) {
            call.reject(REJECT_AUTH_IN_PROGRESS, null, (Exception) null);
            return;
        }

        AuthProvider provider = UniverseGlobal.INSTANCE.getAuthProvider();
        if (provider != null) {
            // The listener gets the context (null without a bridge), the public key and the call,
            // and the call is handed on without being settled here.
            provider.refreshToken(publicKey, callbackUrl, new AuthRefreshTokenListener(
                    this.bridge != null ? this.bridge.getContext() : null, publicKey, call));
        } else {
            call.reject(REJECT_NULL_AUTH_PROVIDER, null, (Exception) null);
        }
    }

    /**
     * On a successful write it closes the login sheet, emits the callback event, and then resolves
     * with { status: true }.
     */
    @PluginMethod
    public void saveToken(PluginCall call) {
        String publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null);
        String callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null);
        String data = call.getString(CALL_KEY_TOKEN_DATA, null);

        if (publicKey == null || StringsKt.isBlank(publicKey)) {
            call.reject(REJECT_NO_PUBLIC_KEY, null, (Exception) null);
            return;
        }

        if (callbackUrl == null || StringsKt.isBlank(callbackUrl)) {
            call.reject(REJECT_NO_CALLBACK_URL, null, (Exception) null);
            return;
        }

        // Only a missing value is rejected; an empty string is still passed to writeToken.
        if (data == null) {
            call.reject(REJECT_NO_DATA, null, (Exception) null);
            return;
        }

        // A false result from writeToken is reported with the null-context message.
        if (PluginUtils.writeToken(this.bridge.getContext(), publicKey, data)) {
            JSObject result = new JSObject();
            result.put("status", true);

            closeLoginSheet();

            openCallbackUrl(callbackUrl);

            call.resolve(result);
        } else {
            call.reject(REJECT_NULL_CONTEXT_ERROR, null, (Exception) null);
        }
    }

    /**
     * Dismisses the login sheet if it is attached. The loading flag is cleared only when a sheet
     * with SHEET_TAG is found and added; otherwise it keeps its value.
     */
    private void closeLoginSheet() {
        if (this.bridge != null) {
            FragmentActivity activity = this.bridge.getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    Fragment sheet = fragmentManager.findFragmentByTag(SHEET_TAG);
                    if (sheet != null && sheet.isAdded()) {

                        // Cleared before dismissing, so a throw from the dismissal still leaves
                        // later logins unblocked.
                        UniverseGlobal.INSTANCE.setAuthenticationIsLoading(false);
                        try {
                            // Only a SheetDialogFragment is dismissed. dismissAllowingStateLoss
                            // avoids the exception that a plain dismiss raises after the state is
                            // saved.
                            if (sheet instanceof SheetDialogFragment) {
                                ((SheetDialogFragment) sheet).dismissAllowingStateLoss();
                            }
                        } catch (Throwable e) {
                            PluginUtils.logError(e);

                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the callback URL to the event bus as an OpenCallbackUrl event tagged with TAG.
     */
    private void openCallbackUrl(String callbackUrl) {
        UniverseEventBus.INSTANCE.sendEvent(new UniverseEvent.OpenCallbackUrl(callbackUrl), TAG);
    }

    /**
     * Runs on the UI thread via doLogin; the true argument also clears the disk cache, not only
     * RAM.
     */
    private static void clearWebViewCacheForLogin(AuthPlugin plugin) {
        WebView webView = plugin.bridge.getWebView();
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    /**
     * Same work as the login variant; logout posts it to the UI thread.
     */
    private static void clearWebViewCacheForLogout(AuthPlugin plugin) {
        WebView webView = plugin.bridge.getWebView();
        if (webView != null) {
            webView.clearCache(true);
        }
    }
}
