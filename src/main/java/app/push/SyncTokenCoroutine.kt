/*
 * Syncs a push token for a language, tied to the user when both auth strings are given, by running
 * the sync use case under withContext, then calling onSuccess or onFailure.
 */
package app.push

import com.getcapacitor.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import params.AuthParam
import params.LanguageParam
import params.TokenParam

suspend fun PushTokenManager.syncToken(
    token: String,
    accessToken: String?,
    idToken: String?,
    languageCode: String,
    onSuccess: () -> Unit,
    onFailure: (Exception) -> Unit
) {
    // Only Exception is caught, so an Error reaches the caller without onFailure running; a
    // cancellation reaches it too, and onSuccess runs outside the try.
    try {
        val target = syncUseCase
        val tokenParam = TokenParam(token)
        // The AuthParam is built only when both tokens are non-blank; otherwise it is null.
        val authParam = if (!accessToken.isNullOrBlank() && !idToken.isNullOrBlank()) {
            AuthParam(accessToken, idToken)
        } else {
            null
        }
        val languageParam = LanguageParam(languageCode)

        withContext(Dispatchers.IO) { target(authParam, languageParam, tokenParam).getOrThrow() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.debug("syncToken error: ${e.message}")
        onFailure(e)
        return
    }
    onSuccess()
}
