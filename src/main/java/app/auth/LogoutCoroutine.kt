/*
 * Logs out through the use case and reports the result to the listener, sending 0 when a failure
 * has no status code.
 */
package app.auth

import com.daltavio.universe.interfaces.LogoutListener
import result.AuthFailure
import result.AuthSuccess

internal suspend fun EvroLorViewModel.logout(listener: LogoutListener) {
    when (val result = ciamUseCase.performLogout()) {
        is AuthFailure -> listener.onFailed(result.statusCode ?: 0, result.message)
        is AuthSuccess -> listener.onSuccess()
    }
}
