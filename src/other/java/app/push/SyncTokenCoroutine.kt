/*
 * Syncs a push token for an installation, optionally tied to an entity scope, by running
 * SyncTokenTask under withContext, then calling onSuccess or onFailure.
 */
package app.push

import android.support.v4.media.session.a_2
import com.google.firebase.messaging.s_2
import kotlinx.coroutines.withContext
import model.EntityScope
import model.InstallationId
import model.TokenValue
import sync.TokenSyncRepository
import tokens.SyncTokenTask
import x9.O_2

suspend fun app.push.SyncTokenCoroutine(
    token: String,
    entity: String?,
    scope: String?,
    installationId: String,
    onSuccess: () -> Unit,
    onFailure: (Exception) -> Unit
) {
    // Only Exception is caught, so an Error reaches the caller without onFailure running.
    try {
        val target = e as TokenSyncRepository
        val tk = TokenValue(token)
        // The scope is built only when both strings are non-blank: entity "user" with scope ""
        // yields null.
        val sr = if (!entity.isNullOrBlank() && !scope.isNullOrBlank()) {
            EntityScope(entity, scope)
        } else {
            null
        }
        val installation = InstallationId(installationId)

        withContext(O_2.a, SyncTokenTask(sr, target, tk, installation, null))
        onSuccess()
    } catch (e: Exception) {
        a_2.D("syncToken error: ${e.message}")
        onFailure(e)
    }
}
