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
    entity: String?,
    scope: String?,
    installationId: String,
    onSuccess: () -> Unit,
    onFailure: (Exception) -> Unit
) {
    // Only Exception is caught, so an Error reaches the caller without onFailure running; a
    // cancellation reaches it too, and onSuccess runs outside the try.
    try {
        val target = syncUseCase
        val tk = TokenParam(token)
        // The AuthParam is built only when both tokens are non-blank; otherwise it is null.
        val sr = if (!entity.isNullOrBlank() && !scope.isNullOrBlank()) {
            AuthParam(entity, scope)
        } else {
            null
        }
        val installation = LanguageParam(installationId)

        withContext(Dispatchers.IO) { target(sr, installation, tk).getOrThrow() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.debug("syncToken error: ${e.message}")
        onFailure(e)
        return
    }
    onSuccess()
}
