/*
 * Closed set of events carried by the event bus, currently a callback URL.
 */
package com.daltavio.universe.events

sealed class UniverseEvent {
    data class OpenCallbackUrl(val url: String) : UniverseEvent()

    /** Home was pressed on the mini-app's home page. */
    object OnHomePressAtHome : UniverseEvent()
}
