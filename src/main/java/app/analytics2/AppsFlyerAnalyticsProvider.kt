/*
 * Sends events to AppsFlyer, set up with the app's dev key, with the event's data as a map;
 * AppsFlyer's own answer decides success or failure.
 */
package app.analytics2

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.daltavio.universe.plugin.analytics.utils.converter.print
import com.daltavio.universe.plugin.analytics.utils.converter.toMap
import com.getcapacitor.JSObject

class AppsFlyerAnalyticsProvider(private val application: Application, apiKey: String) : AnalyticsProvider {
    override val name: String = "AppsFlyer"

    init {
        AppsFlyerLib.getInstance().init(apiKey, null, application)
    }

    override fun track(eventName: String, properties: JSObject, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        val values = properties.toMap()
        values.print("AppsFlyer $eventName")
        AppsFlyerLib.getInstance().logEvent(application, eventName, values, object : AppsFlyerRequestListener {
            override fun onSuccess() = onSuccess("$name: $eventName tracked")

            override fun onError(code: Int, message: String) = onFailure(Throwable("$name: $message ($code)"))
        })
    }
}
