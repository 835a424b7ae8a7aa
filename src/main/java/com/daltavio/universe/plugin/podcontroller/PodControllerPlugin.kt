/*
 * Bridges web-layer calls to the native pod controller UI. Each plugin method records the call's
 * options in the shared PodControllerConfig, and for the menu also in AppBundles.url. It then
 * signals the UI through an event bus and resolves the call. Sheet events go through
 * PodControllerSheetEventBus.send. Menu events are emitted from a coroutine launched on
 * PodMenuEventBus.scope, so the call can resolve before the emit has run. onActionPodController
 * sends actions back to web listeners under "actionPodController".
 */
package com.daltavio.universe.plugin.podcontroller

import app.AppBundles
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import config.PodControllerConfig
import controller.PodController
import events.HidePodControllerSheetEvent
import events.HidePodMenuEvent
import events.PodControllerSheetEventBus
import events.PodMenuEventBus
import events.ShowPodControllerSheetEvent
import events.ShowPodMenuEvent
import kotlinx.coroutines.launch

@CapacitorPlugin(name = "PodController")
class PodControllerPlugin : Plugin() {

    // Created on first access; every plugin method touches it before doing its work.
    private val podController by lazy {
        PodController()
    }

    @PluginMethod
    fun showPodControllerSheet(call: PluginCall) {
        // Reading the lazy property forces PodController to be built before any config is written
        // or event sent.
        podController
        val languageCode = call.getString("languageCode")
        val podControllerTitle = call.getString("title")
        val menuHiddenList = call.getArray("menuHiddenList")?.toList<String>()

        // The title is overwritten even when absent, so a call without "title" clears the earlier
        // one; a missing list becomes an empty list.
        PodControllerConfig.title = podControllerTitle
        PodControllerConfig.menuHiddenList = menuHiddenList ?: emptyList()
        // A missing languageCode keeps the earlier value, while an empty string falls back to
        // "en".
        if (languageCode != null) {
            PodControllerConfig.languageCode = languageCode.ifEmpty { "en" }
        }
        PodControllerSheetEventBus.send(ShowPodControllerSheetEvent)

        call.resolve()
    }

    @PluginMethod
    fun hidePodControllerSheet(call: PluginCall) {
        podController
        PodControllerSheetEventBus.send(HidePodControllerSheetEvent)

        call.resolve()
    }

    @PluginMethod
    fun showLandeVia(call: PluginCall) {
        val homeUrl = call.getString("homeUrl")
        when {
            // Rejection comes before any shared state is touched, so a blank homeUrl such as "  "
            // leaves config and AppBundles.url unchanged.
            homeUrl.isNullOrBlank() -> call.reject("homeUrl is required")
            else -> {
                podController
                val languageCode = call.getString("languageCode")
                // These option keys differ from showPodControllerSheet's: "podControllerTitle"
                // instead of "title", and "podControllerMenuHiddenList" instead of
                // "menuHiddenList".
                val podControllerTitle = call.getString("podControllerTitle")
                val menuHiddenList = call.getArray("podControllerMenuHiddenList")?.toList<String>()

                AppBundles.url = homeUrl
                PodControllerConfig.title = podControllerTitle
                PodControllerConfig.menuHiddenList = menuHiddenList ?: emptyList()
                if (languageCode != null) {
                    PodControllerConfig.languageCode = languageCode.ifEmpty { "en" }
                }
                PodMenuEventBus.scope.launch {
                    PodMenuEventBus.events.emit(ShowPodMenuEvent)
                }

                call.resolve()
            }
        }
    }

    @PluginMethod
    fun hideLandeVia(call: PluginCall) {
        podController
        PodMenuEventBus.scope.launch {
            PodMenuEventBus.events.emit(HidePodMenuEvent)
        }

        call.resolve()
    }

    fun onActionPodController(action: String) {
        val data = JSObject().apply {
            put("value", action)
        }

        // Listeners receive an object shaped like {"value": action}.
        notifyListeners("actionPodController", data)
    }
}
