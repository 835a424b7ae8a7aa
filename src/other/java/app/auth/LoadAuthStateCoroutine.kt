/*
 * Loads the auth config while the loading flag is set. A failure queues an init error. A success
 * is stored in the UI state, and if the user is logged out and has a trace ID, a URI to open is
 * queued.
 */
package app.auth

import ui.events.AuthErrorType
import kotlinx.coroutines.flow.update
import result.AuthFailure
import result.AuthSuccess
import updates.AuthErrorUpdate
import updates.AuthUriUpdate

internal suspend fun EvroLorViewModel.loadAuthState() {
    setLoading(true)
    when (val authResult = configUseCase.repository.getAuthConfig()) {
        is AuthFailure -> {
            enqueueEvent(
                AuthErrorUpdate(
                    type = AuthErrorType.ERROR_INIT
                )
            )
        }

        is AuthSuccess -> {
            val authConfig = authResult.data
            val traceId = authConfig.traceId

            uiState.update {
                it.copy(
                    configState = authConfig
                )
            }

            // Example: cachedLoginUri is null and cachedUri is blank, so the chain skips the
            // rewrite and falls back to traceId.
            if (!authConfig.isLoggedIn && !traceId.isBlank()) {
                // A cached login URI wins; otherwise a non-blank cached URI is rewritten
                enqueueEvent(
                    AuthUriUpdate(
                        uri = cachedLoginUri?.toString()
                            ?: cachedUri?.toString()
                                ?.takeIf { it.isNotBlank() }
                                ?.let { rewriteTargetUrl(it) }
                            ?: traceId
                    )
                )

                // Both caches are cleared once used, so a later load falls back to traceId unless
                // new URIs are cached.
                cachedUri = null
                cachedLoginUri = null
            }
        }
    }

    // This is only reached if nothing before it throws.
    setLoading(false)
}
