/*
 * Deletes a push token by running the unbind use case under withContext, then reports success through
 * onSuccess or passes the caught Throwable to onFailure, without logging it.
 */
package app.push

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import params.TokenParam

suspend fun PushTokenManager.deleteToken(
    token: String,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
) {
    try {
        val target = unbindUseCase
        val tokenParam = TokenParam(token)

        withContext(Dispatchers.IO) { target(tokenParam).getOrThrow() }
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        onFailure(t)
        return
    }
    onSuccess()
}
