/*
 * One analytics engine the app sends events to: its name, as the config names engines, and how it
 * tracks an event, answering with a message or an error.
 */
package app.analytics2

import com.getcapacitor.JSObject

interface AnalyticsProvider {
    val name: String

    fun track(eventName: String, properties: JSObject, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit)
}
