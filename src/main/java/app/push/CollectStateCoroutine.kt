/*
 * Collects the flow AuthHelper.authEvents.events (the auth events): a saved token binds the push token
 * to that user, a cleared one unbinds it.
 */
package app.push

import app.universe.AuthHelper
import authevents.TokenClearedEvent
import authevents.TokenSavedEvent
import java.util.Locale

suspend fun PushTokenManager.collectState() {
    // Collecting the shared state never completes; it runs until the caller is cancelled.
    AuthHelper.authEvents.events.collect { event ->
        val token = PushTopicManager.token
        if (token.isBlank()) return@collect
        when (event) {
            is TokenSavedEvent -> bindToken(token, event.accessToken, event.idToken, Locale.getDefault().language, {}, {})
            is TokenClearedEvent -> deleteToken(token, {}, {})
        }
    }
}
