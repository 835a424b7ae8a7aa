/*
 * Holds the screen state for a web page hosted in an iframe and turns incoming IframeAction values
 * into state changes or queued one-shot events. handleAction is the single entry point: simple
 * actions copy one field into uiState, while navigation and auth actions append to the state's
 * event list or start coroutines. URLs can pass through rewriteTargetUrl first, which checks them
 * against the configState URLs held in that same uiState. Refresh-token and logout work runs on
 * Dispatchers.IO inside viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package app.auth

import ui.events.AuthErrorType
import ui.events.ClosePageAction
import ui.events.DoLogout
import ui.events.DoRefreshToken
import ui.events.EvroLorAction
import ui.events.EvroLorUpdateAction
import ui.events.IframeAction
import ui.events.ReloadPageAction
import ui.events.OnHeaderBackgroundColorChange
import ui.events.OnLoadUrl
import ui.events.OnOpenIntent
import ui.events.OnStatusBarColorChange
import ui.events.OnTitleColorChange
import ui.events.OnTitleTextChange
import ui.events.SetHeaderThemeAction
import ui.events.SetProgressAction
import ui.events.RetryAction
import ui.events.SetStatusBarThemeAction
import ui.events.ShowErrorDialog
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import repository.AuthRepository
import com.daltavio.universe.utils.UniverseGlobal
import usecase.AuthUseCase
import iframe.events.AuthErrorUpdate
import iframe.events.AuthUriUpdate
import iframe.events.ClosePageEvent
import iframe.events.IframeEvent
import iframe.events.OpenIntentEvent
import iframe.events.ReloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import iframe.state.EvroLorState

/**
 * ViewModel that backs the dynamic iframe flow.
 * @property configUseCase configuration use case
 * @property ciamUseCase CIAM use case
 */
class EvroLorViewModel(
    internal val configUseCase: AuthUseCase,
    internal val ciamUseCase: AuthRepository,
) : ViewModel() {
    /**
     * Single source of truth for the screen; it starts not loading, with null configState and an
     * empty event list. It is mutable and public, so any holder can also write to it directly.
     */
    val uiState: MutableStateFlow<EvroLorState> =
        MutableStateFlow(
            EvroLorState(false, null, false, false, 0, null, null, null, null, null, null, emptyList()),
        )

    /**
     * Updates the loading indicator state.
     * @param isLoading new loading state
     */
    fun setLoading(isLoading: Boolean) {
        // update re-applies the lambda if another writer changed the state in between, so
        // concurrent field changes are not lost.
        uiState.update { it.copy(isLoading = isLoading) }
    }

    /**
     * Cached URI, cleared when [rewriteTargetUrl] compares authorities.
     */
    var cachedUri: Uri? = null

    /**
     * Cached login URI, cleared when [rewriteTargetUrl] compares authorities.
     */
    var cachedLoginUri: Uri? = null

    /**
     * Rewrites `targetUrl` based on current auth configuration.
     * @param targetUrl URL to rewrite
     * @return the URL to load
     */
    fun rewriteTargetUrl(targetUrl: String): String {
        // Returns the input unchanged when it exactly equals configState.url or
        // configState.loginUrl; that exact-match path leaves both caches untouched.
        var finalUrl = targetUrl
        // With no configState, both config URLs become empty strings.
        val authConfigUrl = uiState.value.configState?.url.orEmpty()
        val authConfigLoginUrl = uiState.value.configState?.loginUrl.orEmpty()
        if (finalUrl == authConfigUrl || finalUrl == authConfigLoginUrl) {
            // Do nothing if it matches exactly
        } else {
            // Parse targetUrl safely
            val targetUri = runCatching { Uri.parse(finalUrl) }.getOrNull()
            val configUri = runCatching { Uri.parse(authConfigUrl) }.getOrNull()
            // Plain substring test; when configState.url is empty, every URL contains it and takes
            // this branch.
            if (finalUrl.contains(authConfigUrl)) {
                // Ensure the p parameter starts with an encoded slash
                val pParam = targetUri?.getQueryParameter("p")
                // getQueryParameter returns the decoded value, so an already encoded "%2Fa" reads
                // as "/a" and is left alone. A missing p only changes the URL if a literal "?p="
                // is present.
                if (pParam == null || !pParam.startsWith("/")) {
                    // Only a "?p=" that directly follows the "?" is rewritten; a p after "&" is
                    // not.
                    finalUrl = finalUrl.replace("?p=", "?p=%2F")
                }
            } else {
                // Null-safe comparison: two unparseable or authority-less URIs both give null and
                // count as equal.
                if (targetUri?.authority == configUri?.authority) {
                    // Update scheme & hosts
                    val pathSegments = targetUri?.path?.split('/')?.filter { it.isNotBlank() }
                    // The fallback 0 applies only when there is no path. If "basic" is absent,
                    // indexOf returns -1, so every segment is kept.
                    val basicIndex = pathSegments?.indexOf("basic") ?: 0
                    // Example: path "/x/basic/a/b" splits to [x, basic, a, b], basicIndex is 1,
                    // and pValue becomes "/a/b".
                    val pValue = pathSegments?.filterIndexed { index, _ -> index > basicIndex }?.joinToString("/", "/")
                    val newUriBuilder = Uri.Builder()
                        .scheme(configUri?.scheme)
                        .encodedAuthority(configUri?.encodedAuthority)
                    // The config URL's path is kept as the base, so only scheme, authority and
                    // path come from config.
                    configUri?.pathSegments?.forEach { newUriBuilder.appendPath(it) }
                    if (!pValue.isNullOrBlank()) {
                        val query = targetUri?.query
                        // The original query moves inside p. Example: "/a/b" with query "q=1"
                        // gives p "/a/b?q=1", which appendQueryParameter encodes.
                        val finalP = if (!query.isNullOrBlank()) {
                            "$pValue?$query"
                        } else {
                            pValue
                        }
                        newUriBuilder.appendQueryParameter("p", finalP)
                    }
                    // Any query or fragment of the config URL is not carried into the result.
                    finalUrl = newUriBuilder.build().toString()
                    // Both caches are cleared whenever a URL gets past the exact-match and
                    // substring checks, whether or not it was rebuilt.
                    cachedUri = null
                    cachedLoginUri = null
                } else {
                    // Different authority: just clear the cache
                    cachedUri = null
                    cachedLoginUri = null
                }
            }
        }
        return finalUrl
    }

    /**
     * Appends an event to the state's event list.
     * @param event event to enqueue
     */
    fun enqueueEvent(event: IframeEvent) {
        // The event list only grows here; each call appends, so duplicates are kept in order.
        uiState.update { it.copy(events = it.events + event) }
    }

    /**
     * Enqueues a navigation event to load a URL inside the iframe.
     * @param targetUrl URL to load
     * @param shouldPreprocess whether to rewrite the URL before enqueuing
     */
    fun loadUrl(
        targetUrl: String,
        shouldPreprocess: Boolean,
    ) {
        // Rewriting is optional so URLs that are already final can skip the config-based rebuild.
        val finalUrl = if (shouldPreprocess) rewriteTargetUrl(targetUrl) else targetUrl
        Log.d("EvroLorViewModel", "loadUrl: url = $finalUrl")
        // The URL is not loaded directly; it is queued as an AuthUriUpdate event in uiState.
        enqueueEvent(AuthUriUpdate(finalUrl))
    }

    /**
     * Each branch either copies one field into uiState, appends an event, or launches a coroutine.
     * It never returns a value.
     */
    fun handleAction(action: IframeAction) {
        when (action) {
            is RetryAction -> handleAction(action.errorType)

            ClosePageAction -> {
                enqueueEvent(ClosePageEvent)
            }

            is EvroLorAction -> {
                // Only the connection-error flag changes; all other fields are copied unchanged.
                uiState.update {
                    it.copy(isErrorConnectionDialogShown = action.isErrorConnectionDialogShown)
                }
            }

            is EvroLorUpdateAction -> {
                val isUpdateDialogShown = action.isUpdateDialogShown
                // Hiding the update dialog also forces configState.pinningFlag to false, while
                // showing it keeps the current flag. A null configState stays null.
                uiState.update { currentState ->
                    currentState.copy(
                        isUpdateDialogShown = isUpdateDialogShown,
                        configState =
                            currentState.configState?.copy(
                                showUpdate =
                                    if (isUpdateDialogShown) {
                                        currentState.configState.showUpdate
                                    } else {
                                        false
                                    },
                            ),
                    )
                }
            }

            is OnLoadUrl -> {
                loadUrl(action.deeplinkUrl, action.shouldPreprocess)
            }

            is OnOpenIntent -> {
                enqueueEvent(OpenIntentEvent(action.intent))
            }

            is OnStatusBarColorChange -> {
                uiState.update {
                    it.copy(statusBarHexColor = action.hexCode)
                }
            }

            is OnTitleColorChange -> {
                uiState.update {
                    it.copy(titleHexColor = action.hexCode)
                }
            }

            is OnTitleTextChange -> {
                uiState.update {
                    it.copy(titleText = action.title)
                }
            }

            is OnHeaderBackgroundColorChange -> {
                uiState.update {
                    it.copy(headerBackgroundHexColor = action.hexCode)
                }
            }

            ReloadPageAction -> {
                enqueueEvent(ReloadEvent)
            }

            AuthErrorType -> {
                // Runs on viewModelScope's default dispatcher, unlike the refresh and logout
                // branches, which move to Dispatchers.IO.
                viewModelScope.launch { loadAuthState() }
            }

            is SetHeaderThemeAction -> {
                uiState.update {
                    it.copy(headerBackgroundIsLight = action.headerIsLight)
                }
            }

            is SetProgressAction -> {
                uiState.update {
                    it.copy(currentLoadingProgress = action.progress)
                }
            }

            is SetStatusBarThemeAction -> {
                uiState.update {
                    it.copy(statusBarIsLight = action.statusBarIsLight)
                }
            }

            is ShowErrorDialog -> {
                // An error-dialog request is queued as an AuthErrorUpdate whose error type is
                // ClosePageAction.
                enqueueEvent(
                    AuthErrorUpdate(
                        error = action.followupAction,
                    ),
                )
            }

            is DoRefreshToken -> {
                val callbackUrl = action.callbackUrl
                // The config URL is read once, when the action arrives, so a later configState
                // change does not affect this refresh.
                val url = uiState.value.configState?.url.orEmpty()
                val listener = action.listener
                val publicKey = action.publicKey
                // While the global authenticationIsLoading flag is set, the listener fails at once
                // and no coroutine starts.
                if (UniverseGlobal.authenticationIsLoading) {
                    listener.onFailed()
                } else {
                    viewModelScope.launch(Dispatchers.IO) {
                        refreshToken(url, publicKey, listener, callbackUrl)
                    }
                }
            }

            is DoLogout -> {
                val listener = action.listener
                // The listener is passed to the coroutine, so the caller hears the outcome only
                // through it.
                viewModelScope.launch(Dispatchers.IO) { logout(listener) }
            }
        }
    }
}
