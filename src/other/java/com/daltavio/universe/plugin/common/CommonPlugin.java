/*
 * Serves three web-layer requests: showing a URL in a bottom sheet, opening this app's system
 * settings page, and forwarding a key/value event to a globally registered WebViewProvider. Each
 * method first validates its string options and rejects with one of the fixed messages below when
 * a check fails. The first two methods then need the bridge's current activity, which the sheet's
 * fragment manager and the settings intent both depend on.
 */
package com.daltavio.universe.plugin.common;

import app.universe.plugin.CommonPluginCompanion;
import app.universe.plugin.SettingsLinkType;
import app.universe.sheet.UniverseSheetFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.daltavio.universe.interfaces.WebViewProvider;
import com.daltavio.universe.utils.UniverseGlobal;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@CapacitorPlugin(name = "Common")
public final class CommonPlugin extends Plugin {

    /**
     * Messages passed to call.reject, one per failed check, so the web side can tell the failures
     * apart.
     */
    private static final String REJECT_FAIL_OPEN_SHEET = "Opening bottom sheet failed";

    private static final String REJECT_MISSING_URL = "Url is missing or invalid";

    private static final String REJECT_MISSING_INTENT_OPTION_URL = "Intent url is missing";

    private static final String REJECT_INVALID_INTENT_OPTION_URL = "Intent url is invalid";

    private static final String REJECT_NULL_ACTIVITY = "Null Activity";

    private static final String REJECT_MISSING_KEY = "Missing trackEvent Key";

    private static final String REJECT_MISSING_VALUE = "Missing trackEvent value";


    @PluginMethod
    public final void openInBottomSheet(PluginCall call) {
        String url = call.getString("url", null);
        Boolean dismissable = call.getBoolean("dismissable", null);
        // A missing dismissable option is treated as false.
        boolean isDismissableValue = dismissable != null ? dismissable : false;
        // Blank means empty or whitespace only, so "  " is rejected just like a missing url.
        if (url == null || StringsKt.isBlank(url)) {
            call.reject(REJECT_MISSING_URL, (Exception) null, (JSObject) null);
            return;
        }
        Bridge bridge = getBridge();
        if (bridge != null) {
            FragmentActivity activity = bridge.getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    Throwable failure;
                    try {
                        // Showing a dialog fragment after the activity has saved its state throws,
                        // so that case is rejected up front.
                        if (!fragmentManager.isStateSaved()) {
                            UniverseSheetFragment sheetFragment = new UniverseSheetFragment();
                            // Both fields are set before show so the sheet has its url and dismiss
                            // behaviour when it is created.
                            sheetFragment.dismissable = isDismissableValue;
                            sheetFragment.universeUrl = url;
                            sheetFragment.show(fragmentManager, (String) null);
                            call.resolve();
                        } else {
                            call.reject(REJECT_FAIL_OPEN_SHEET, (Exception) null, (JSObject) null);
                        }
                        failure = null;
                    } catch (Throwable th) {
                        // Catching Throwable also covers errors thrown while the fragment is being
                        // shown.
                        failure = th;
                    }
                    // Any error while showing the sheet is reported as a failed open
                    if (failure != null) {
                        call.reject(REJECT_FAIL_OPEN_SHEET, (Exception) null, (JSObject) null);
                        return;
                    }
                }
            }
        }
    }

    @PluginMethod
    public final void openIntent(PluginCall call) {
        String intentUrl = call.getString("url", null);
        Log.e("CommonPlugin", "openIntent: " + intentUrl);
        if (intentUrl == null) {
            call.reject(REJECT_MISSING_INTENT_OPTION_URL, (Exception) null, (JSObject) null);
            return;
        }

        // Only the exact string "app-settings" is recognised; any other value, including a
        // different case, maps to null.
        SettingsLinkType settingsLinkType = Intrinsics.areEqual(intentUrl, "app-settings") ? SettingsLinkType.APP_SETTINGS : null;


        Bridge bridge = getBridge();
        Context activity;
        boolean activityFound;
        // The activity is checked before the url, so with no activity even an unrecognised url is
        // rejected with REJECT_NULL_ACTIVITY.
        if (bridge != null && (activity = bridge.getActivity()) != null) {
            if (settingsLinkType == null) {
                call.reject(REJECT_INVALID_INTENT_OPTION_URL, (Exception) null, (JSObject) null);
                return;
            }
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package: URI carrying this app's package name makes the settings action open this
            // app's details screen.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), (String) null));
            activity.startActivity(intent);
            call.resolve();
            activityFound = true;
        } else {
            activityFound = false;
        }
        if (!activityFound) {
            call.reject(REJECT_NULL_ACTIVITY, (Exception) null, (JSObject) null);
        }
    }

    @PluginMethod
    public final void trackEvent(PluginCall call) {
        String key = call.getString("key", null);
        String value = call.getString("value", null);
        // Only null or empty strings are rejected here; unlike the blank check in
        // openInBottomSheet, a whitespace-only key or value passes.
        if (key == null || key.length() == 0) {
            call.reject(REJECT_MISSING_KEY, (Exception) null, (JSObject) null);
            return;
        }
        if (value == null || value.length() == 0) {
            call.reject(REJECT_MISSING_VALUE, (Exception) null, (JSObject) null);
            return;
        }
        WebViewProvider webViewProvider = UniverseGlobal.INSTANCE.getWebViewProvider();
        // With no provider registered the event is dropped, but the call still resolves with
        // status true.
        if (webViewProvider != null) {
            webViewProvider.trackEvent(key, value);
        }
        JSObject pluginRes = new JSObject();
        pluginRes.put("status", true);
        call.resolve(pluginRes);
    }

    public static final CommonPluginCompanion Companion = new CommonPluginCompanion();
}
