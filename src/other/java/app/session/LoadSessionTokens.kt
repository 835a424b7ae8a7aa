/*
 * Ends stored sessions. It reads the stored preference values, derives session ids and id tokens
 * from them in parallel, and sends one token revocation per token and one cookie logout per
 * session id on the IO dispatcher. Once every request finishes it clears the preferences. It
 * reports success only if at least one revocation and at least one logout succeeded; otherwise it
 * returns the first revocation response, else the first logout response, else a plain success.
 */
package app.session

import app.capacitor.http.PluginUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import retrofit2.Response

class LoadSessionTokens(
    val executor: SessionRepository
) {

    suspend operator fun invoke(scope: CoroutineScope): Response<*> {
        val preferences = PluginUtils.getPreferences(executor.context)
        val list: List<String> =
            preferences?.all?.let { all ->
                val values = ArrayList<String>()
                for ((key, value) in all) {
                    // The loginUrl entry and null values are dropped, so only other values, as
                    // strings, are passed on.
                    val safe = if (key == "loginUrl") null else value
                    val safeValue = safe?.toString()
                    if (safeValue != null) values.add(safeValue)
                }
                values
            } ?: emptyList()
        val sessionIdsDeferred = scope.async { ReadSessionIds(list, executor)() }
        val idTokensDeferred = scope.async { ReadIdTokens(list, executor)() }
        // Revocations start once the token list is ready, while the session id read may still be
        // running.
        val revokeTokensRequest = idTokensDeferred.await().map { idToken ->
            scope.async(Dispatchers.IO) {
                val call = RevokeTokenCall(executor, idToken)
                call()
            }
        }
        val sessionDeleteRequest = sessionIdsDeferred.await().map { sessionId ->
            scope.async(Dispatchers.IO) {
                val call =
                    SessionCookieLogout(executor, sessionId)
                call()
            }
        }
        val revokeResponses = revokeTokensRequest.awaitAll()
        val sessionDeleteResponses = sessionDeleteRequest.awaitAll()
        val anyRevokeSuccess = revokeResponses.any { (it as Response<*>).raw().isSuccessful }
        val anyDeleteSuccess = sessionDeleteResponses.any { (it as Response<*>).raw().isSuccessful }
        // Preferences are cleared whatever the outcome, even when every request failed.
        clearPreferences()

        if (anyRevokeSuccess && anyDeleteSuccess) return Response.success(true)
        val revokeResponse = revokeResponses.firstOrNull() as Response<*>?
        // With nothing stored there was nothing to end, so the cleared preferences are the success.
        return revokeResponse
            ?: (sessionDeleteResponses.firstOrNull() as Response<*>?) ?: Response.success(true)
    }

    private fun clearPreferences() {
        PluginUtils.clearPreferences(executor.context)
    }
}
