/*
 * Sends events to Firebase Analytics, with the event's data as a Bundle, in the default Firebase
 * app's context.
 */
package app.analytics2

import com.daltavio.universe.plugin.analytics.utils.converter.print
import com.daltavio.universe.plugin.analytics.utils.converter.toBundle
import com.getcapacitor.JSObject
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsProvider : AnalyticsProvider {
    override val name: String = "Firebase"

    /**
     * Answers on the caller's thread: success as soon as logEvent returns, since that call gives
     * no delivery result; a failed Bundle conversion or logging call becomes onFailure.
     */
    override fun track(eventName: String, properties: JSObject, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        try {
            val bundle = properties.toBundle()
            bundle.print("Firebase $eventName")
            FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent(eventName, bundle)
            onSuccess("$name: $eventName tracked")
        } catch (e: Exception) {
            // The provider name prefixes the message, which AllFailedCallback collects into the
            // event's summary, and the original exception stays as the cause.
            onFailure(Throwable("$name: ${e.message}", e))
        }
    }
}
