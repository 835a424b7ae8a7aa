/*
 * Ends every stored session. It gathers the stored values, derives the token values to revoke and
 * the token ids whose sessions to end, and runs each remote call in parallel on
 * Dispatchers.IO. Both derivations start concurrently inside coroutineScope, so a failing child
 * cancels the others and its exception propagates. Local token storage is cleared once all calls
 * finish, whatever they returned.
 */
package ciam.session

import retrofit2.Response

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import tokenstore.TokenStorage

class RevokeAllSessionsCoroutine(
  private val manager: AuthSessionManager
) {
  suspend operator fun invoke(): Response<*> = coroutineScope {
      // Every stored value except the one under "loginUrl"
      val tokens = TokenStorage.getPreferences(manager.appContext)?.all?.mapNotNull { (key, value) -> (if (key == "loginUrl") null else value)?.toString() }.orEmpty()
      val tokenIdsDeferred = async {
          CollectTokenIdsCoroutine(tokens, manager)()
      }
      val tokenValuesDeferred = async {
          CollectTokenValuesCoroutine(tokens, manager)()
      }

      // Revoke calls start only after the token values are ready. The id derivation can still be
      // running at that point.
      val revokeDeferred = tokenValuesDeferred.await().map { value ->
          async(Dispatchers.IO) {
              RevokeTokenCoroutine(manager, value)()
          }
      }

      val sessionsDeferred = tokenIdsDeferred.await().map { tokenId ->
          async(Dispatchers.IO) {
              SessionCookieRequestCoroutine(manager, tokenId)()
          }
      }

      val revokeResults = revokeDeferred.awaitAll()
      val sessionResults = sessionsDeferred.awaitAll()

      // Each flag is true when at least one result is a success. An empty list gives false.
      val anyRevoked = revokeResults.any { it.raw().isSuccessful }
      val anySessionEnded = sessionResults.any { it.raw().isSuccessful }

      // This runs only after both awaitAll calls, so every request has completed before the
      // storage is cleared.
      TokenStorage.clearTokenStorages(manager.appContext)
      if (anyRevoked && anySessionEnded) {
          // Successful response with body true (its raw response is a local placeholder)
          return@coroutineScope Response.success(true)
      } else {
          // Returns the first revoke result, or the first session result when no revokes ran. When
          // nothing was stored, there was nothing to end, and the cleared storage is the success.
          return@coroutineScope revokeResults.firstOrNull() ?: sessionResults.firstOrNull() ?: Response.success(true)
      }
  }
}
