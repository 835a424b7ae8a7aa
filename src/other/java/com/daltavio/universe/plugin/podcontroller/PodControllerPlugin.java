/*
 * Lets JavaScript show or hide a pod controller sheet and start LandeVia menu sessions through the
 * Capacitor "PodController" plugin. Most methods first force the lazy PodController into
 * existence; showLandeVia does so only after homeUrl passes. The show methods then copy title,
 * hidden menu list and language into the static PodControllerState fields, and showLandeVia also
 * sets AppConfig.homeUrl, before dispatching a sheet action through SheetDispatcher or launching
 * an ObserveSessionCoroutine in LandeViaScope. Native code sends actions back to JavaScript
 * through onActionPodController as "actionPodController" events.
 */
package com.daltavio.universe.plugin.podcontroller;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.util.List;

import org.json.JSONException;

import config.AppConfig;

import pod.PodController;
import pod.PodControllerProvider;

import landevia.HiddenMenuSession;
import landevia.HideSheetAction;
import app.cache.jobs.ObserveSessionCoroutine;
import landevia.LandeViaScope;
import landevia.ShowMenuSession;
import landevia.ShowSheetAction;
import landevia.SheetDispatcher;

import podstate.PodControllerState;

import coroutines.Builders;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PodController")
public final class PodControllerPlugin extends Plugin {
    public static final int $stable = 8;
    /**
     * Holds the PodController built by PodControllerProvider on the first getValue; later calls
     * reuse that one instance, and kotlin's default lazy synchronizes that first creation.
     */
    private final Lazy podController$delegate;

    public PodControllerPlugin() {
        this.podController$delegate = LazyKt.lazy(PodControllerProvider.INSTANCE);
    }

    private final PodController getPodController() {
        return (PodController)this.podController$delegate.getValue();
    }

    @PluginMethod
    public final void hidePodControllerSheet(PluginCall call) {
        // Creates the pod controller on first use
        this.getPodController();
        SheetDispatcher.dispatch(HideSheetAction.INSTANCE);
        call.resolve();
    }

    @PluginMethod
    public final void hideLandeVia(PluginCall call) {
        this.getPodController();
        ObserveSessionCoroutine block = new ObserveSessionCoroutine(HiddenMenuSession.INSTANCE, null);
        // Launches with the default context and start mode
        Builders.launch(LandeViaScope.scope, null, 0, block, 3);
        call.resolve();
    }

    /**
     * Not a plugin method but a native entry point: sends {"value": action} to every JavaScript
     * listener registered for "actionPodController".
     */
    public final void onActionPodController(String action) {
        JSObject ret = new JSObject();
        ret.put("value", action);
        this.notifyListeners("actionPodController", ret);
    }

    @PluginMethod
    public final void showPodControllerSheet(PluginCall call) throws JSONException {
        this.getPodController();
        String languageCode = call.getString("languageCode", null);
        String title = call.getString("title", null);
        // toList can throw JSONException, hence the throws clause; an absent list stores an empty
        // list, which replaces any list set by an earlier call.
        JSArray hiddenArray = call.getArray("menuHiddenList", null);
        List menuHiddenList;
        if (hiddenArray != null) {
            menuHiddenList = hiddenArray.toList();
        } else {
            menuHiddenList = null;
        }

        PodControllerState.title = title;
        PodControllerState.menuHiddenList = menuHiddenList == null ? EmptyList.INSTANCE : menuHiddenList;
        // A null languageCode keeps the earlier value and an empty one becomes "en", e.g. "" gives
        // "en" and "fr" stays "fr"; whitespace is not trimmed, so " " is stored as is.
        if (languageCode != null) {
            PodControllerState.languageCode = languageCode.length() == 0 ? "en" : languageCode;
        }
        SheetDispatcher.dispatch(ShowSheetAction.INSTANCE);
        call.resolve();
    }

    @PluginMethod
    public final void showLandeVia(PluginCall call) throws JSONException {
        String homeUrl = call.getString("homeUrl", null);
        // A null or blank homeUrl is rejected before the controller is created or any state is
        // changed.
        if (homeUrl != null) {
            if (!StringsKt.isBlank(homeUrl)) {
                this.getPodController();
                String languageCode = call.getString("languageCode", null);
                String title = call.getString("podControllerTitle", null);
                JSArray hiddenArray = call.getArray("podControllerMenuHiddenList", null);
                List menuHiddenList;
                if (hiddenArray != null) {
                    menuHiddenList = hiddenArray.toList();
                } else {
                    menuHiddenList = null;
                }

                // The same state as showPodControllerSheet, but read from the keys
                // "podControllerTitle" and "podControllerMenuHiddenList" instead of "title" and
                // "menuHiddenList".
                AppConfig.homeUrl = homeUrl;
                PodControllerState.title = title;
                PodControllerState.menuHiddenList = menuHiddenList == null ? EmptyList.INSTANCE : menuHiddenList;
                if (languageCode != null) {
                    PodControllerState.languageCode = languageCode.length() == 0 ? "en" : languageCode;
                }
                ObserveSessionCoroutine block = new ObserveSessionCoroutine(ShowMenuSession.INSTANCE, null);
                Builders.launch(LandeViaScope.scope, null, 0, block, 3);
                call.resolve();
                return;
            }
        }

        call.reject("homeUrl is required");
    }
}
