/*
 * Refreshes the token through the use case and reports the result to the listener. On success it
 * queues the new auth state as JSON, passes that JSON to the listener under a data key, and
 * reloads the current URI without a forced flag.
 */
package app.auth

import com.getcapacitor.JSObject
import com.google.gson.Gson
import com.daltavio.universe.interfaces.RefreshTokenListener
import com.daltavio.universe.utils.UniverseGlobal
import result.AuthFailure
import result.AuthSuccess
import iframe.events.AuthStateUpdate

internal suspend fun EvroLorViewModel.refreshToken(
    url: String,
    publicKey: String,
    listener: RefreshTokenListener,
    currentUri: String
) {
    when (val result = ciamUseCase.refreshToken(url, publicKey)) {
        is AuthFailure -> {
            listener.onFailed()
        }

        is AuthSuccess -> {
            // The queued event and the listener payload both use this one serialized string.
            val jsonPayload = Gson().toJson(result.data)
            enqueueEvent(
                AuthStateUpdate(
                    data = jsonPayload,
                    key = publicKey
                )
            )
            val responseData = JSObject().apply {
                put("data", jsonPayload)
            }.toString()
            listener.onSuccess(responseData)
            loadUrl(currentUri, false)
        }
    }

    // This runs after either branch, so the loading flag is cleared whether the refresh failed or
    // succeeded.
    UniverseGlobal.authenticationIsLoading = false
}
