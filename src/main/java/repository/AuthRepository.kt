/*
 * The main screen's CIAM side: a token refresh and the logout everywhere (tokens revoked, sessions
 * ended, storage cleared) through the session manager, each as an AuthResult.
 */
package repository

import ciam.session.AuthSessionManager
import ciam.session.RevokeAllSessionsCoroutine
import result.AuthFailure
import result.AuthResult
import result.AuthSuccess

class AuthRepository(private val sessionManager: AuthSessionManager) {

    /** New tokens for the session of the page at [url]; [publicKey] names the stored token. */
    suspend fun refreshToken(url: String, publicKey: String): AuthResult<Any> = result { sessionManager.refreshToken(url) }

    suspend fun performLogout(): AuthResult<Any> = result { RevokeAllSessionsCoroutine(sessionManager)() }

    private suspend fun result(call: suspend () -> retrofit2.Response<*>): AuthResult<Any> = try {
        val response = call()
        val body = response.body()
        if (response.isSuccessful && body != null) AuthSuccess(body) else AuthFailure(response.message(), response.code())
    } catch (exception: Exception) {
        AuthFailure(exception.message ?: exception.toString(), null)
    }
}
