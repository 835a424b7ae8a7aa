/*
 * Exposes a web-callable "Analytics" plugin method that passes an event name, an optional data
 * object and an optional engine to an AnalyticsController. The controller is built in load from a
 * remote-config use case, and its coroutine scope runs TrackEventCoroutine. Every outcome resolves
 * the call with a success flag and an error string rather than rejecting it.
 */
package com.daltavio.universe.plugin.analytics

import android.util.Log
import analytics.AnalyticsController
import app.analytics.trackEvent
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.remoteconfig.model.RemoteConfigState
import app.remoteconfig.RemoteConfig

@CapacitorPlugin(name = "Analytics")
class AnalyticsPlugin: Plugin() {
    /**
     * Assigned only in load, so plugin methods and handleOnDestroy assume load succeeded.
     */
    private lateinit var controller: AnalyticsController

    override fun handleOnDestroy() {
        // Cancelling stops pending tracking coroutines from outliving the plugin.
        controller.scope.cancel()
        super.handleOnDestroy()
    }

    override fun load() {
        super.load()
        // Remote config must reach INITIATED before the plugin loads, otherwise loading fails with
        // this exception.
        if (RemoteConfig.state != RemoteConfigState.INITIATED) throw IllegalStateException("RemoteConfig not initialized or still processing")
        controller = AnalyticsController(
            getAnalyticEventNameConfigUseCase = RemoteConfig.getAnalyticEventNameConfigUseCase
        )
    }

    @PluginMethod
    fun trackEvent(call: PluginCall){
        val eventName = call.getString("eventName")
        // Both a missing key and an empty string are answered with success false instead of a
        // rejection.
        if (eventName.isNullOrEmpty()) {
            val ret = JSObject().apply {
                put("success", false)
                put("error", "eventName is required")
            }
            call.resolve(ret)
            return
        }
        // Data and engine are optional and are passed on even when null.
        val data = call.getObject("data")
        val engine = call.getString("engine")
        try {
            // trackEvent runs in the controller's scope, and its callbacks resolve the call from
            // inside the coroutine.
            controller.scope.launch {
                trackEvent(
                    engineKey = engine,
                    controller = controller,
                    eventName = eventName,
                    eventProperties = data ?: JSObject(),
                    successCallback = { message: String ->
                        Log.d("UniverseAnalytics", "AnalyticsPlugin trackEvent: success called ${message}")
                        val ret = JSObject().apply {
                            put("success", true)
                            put("error", message)
                        }
                        call.resolve(ret)
                    },
                    errorCallback = { throwable: Throwable ->
                        Log.e("UniverseAnalytics", "AnalyticsPlugin trackEvent: error called ${throwable.message}")
                        val ret = JSObject().apply {
                            put("success", false)
                            // If the throwable has no message, the error becomes the text "null".
                            put("error", throwable.message.toString())
                        }
                        call.resolve(ret)
                    }
                )
            }
        }catch (e: Exception){
            Log.e("UniverseAnalytics", "AnalyticsPlugin trackEvent: error called ${e.message}")
            val ret = JSObject().apply {
                put("success", false)
                put("error", e.message.toString())
            }
            call.resolve(ret)
        }

    }

}
