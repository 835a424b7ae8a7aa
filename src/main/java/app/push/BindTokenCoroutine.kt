/*
 * Binds a push token to the user (access token and id token) and language by wrapping the strings
 * in param types and running the bind use case under withContext; exactly one callback fires.
 */
package app.push

import com.getcapacitor.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import params.AuthParam
import params.LanguageParam
import params.TokenParam

suspend fun PushTokenManager.bindToken(
    token: String,
    accessToken: String,
    idToken: String,
    languageCode: String,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
) {
    try {
        val target = bindUseCase
        val tokenParam = TokenParam(token)
        val authParam = AuthParam(accessToken, idToken)
        val languageParam = LanguageParam(languageCode)

        // withContext suspends until the task ends, so onSuccess runs only after a finished bind.
        withContext(Dispatchers.IO) { target(authParam, languageParam, tokenParam).getOrThrow() }
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        Logger.debug("bindToken error: ${t.message}")
        onFailure(t)
        return
    }
    onSuccess()
}
