/*
 * One-shot events that the main screen's view model queues in its state for the screen to handle
 * once (EvroLorEventHandler kind 9 removes each by id). The tree also imports them from the
 * packages event and updates.
 */
package iframe.events

import android.content.Intent
import java.util.UUID
import ui.events.AuthErrorType

sealed class IframeEvent {
    val id: String = UUID.randomUUID().toString()
}

/** Load the config again. */
object AuthErrorEvent : IframeEvent()

/** Show the error dialog whose retry reloads the page. */
object ShowReloadErrorEvent : IframeEvent()

/** Clear the container's cache. */
object ClosePageEvent : IframeEvent()

/** Reload the page. */
object ReloadEvent : IframeEvent()

/** Show the error dialog for [error], which its retry sends back. */
data class AuthErrorUpdate(val error: AuthErrorType) : IframeEvent()

/** Load [uri] in the mini-app container. */
data class AuthUriUpdate(val uri: String) : IframeEvent()

data class OpenIntentEvent(val intent: Intent) : IframeEvent()

/** Store the refreshed token object [data] under the public key [key]. */
data class AuthStateUpdate(val data: String, val key: String) : IframeEvent()
