/*
 * Deletes a push token by running DeleteTokenTask under withContext, then reports success through
 * onSuccess or passes the caught Throwable to onFailure, without logging it.
 */
package app.push

import com.google.firebase.messaging.s_2
import kotlinx.coroutines.withContext
import model.TokenValue
import tokens.DeleteTokenTask
import tokens.PushTokenRepository
import x9.O_2

suspend fun app.push.DeleteTokenCoroutine(
    token: String,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
) {
    try {
        val target = i as PushTokenRepository
        val tk = TokenValue(token)

        withContext(O_2.a, DeleteTokenTask(target, tk, null))

        onSuccess()
    } catch (t: Throwable) {
        onFailure(t)
    }
}
