/*
 * Loads the auth config while the loading flag is set. A failure queues an init error. A success
 * is stored in the UI state, and if no update is forced and the config has a URL, a URI to open is
 * queued.
 */
package app.auth

import ui.events.AuthErrorType
import kotlinx.coroutines.flow.update
import result.AuthFailure
import result.AuthSuccess
import iframe.events.AuthErrorUpdate
import iframe.events.AuthUriUpdate

internal suspend fun EvroLorViewModel.loadAuthState() {
    setLoading(true)
    when (val authResult = configUseCase.repository.fetchLiteConfig()) {
        is AuthFailure -> {
            enqueueEvent(
                AuthErrorUpdate(
                    error = AuthErrorType.ERROR_INIT
                )
            )
        }

        is AuthSuccess -> {
            val authConfig = authResult.data
            val url = authConfig.url

            uiState.update {
                it.copy(
                    configState = authConfig
                )
            }

            // Example: cachedLoginUri is null and cachedUri is blank, so the chain skips the
            // rewrite and falls back to url.
            if (!authConfig.forceUpdate && !url.isBlank()) {
                // A cached login URI wins; otherwise a non-blank cached URI is rewritten
                enqueueEvent(
                    AuthUriUpdate(
                        uri = cachedLoginUri?.toString()
                            ?: cachedUri?.toString()
                                ?.takeIf { it.isNotBlank() }
                                ?.let { rewriteTargetUrl(it) }
                            ?: url
                    )
                )

                // Both caches are cleared once used, so a later load falls back to url unless
                // new URIs are cached.
                cachedUri = null
                cachedLoginUri = null
            }
        }
    }

    // This is only reached if nothing before it throws.
    setLoading(false)
}
