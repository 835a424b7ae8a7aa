/*
 * Binds a push token to an entity scope and installation by wrapping the strings in model types
 * and running BindTokenTask under withContext; exactly one callback fires.
 */
package app.push

import android.support.v4.media.session.a_2
import com.google.firebase.messaging.s_2
import kotlinx.coroutines.withContext
import model.EntityScope
import model.InstallationId
import model.TokenValue
import tokens.BindTokenTask
import tokens.PushTokenRepository
import x9.O_2

suspend fun app.push.BindTokenCoroutine(
    token: String,
    entity: String,
    scope: String,
    installationId: String,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
) {
    try {
        val target = d as PushTokenRepository
        val tk = TokenValue(token)
        val sr = EntityScope(entity, scope)
        val installation = InstallationId(installationId)

        // withContext suspends until the task ends, so onSuccess runs only after a finished bind.
        withContext(O_2.a, BindTokenTask(target, sr, installation, tk, null))

        onSuccess()
    } catch (t: Throwable) {
        a_2.D("bindToken error: ${t.message}")
        onFailure(t)
    }
}
