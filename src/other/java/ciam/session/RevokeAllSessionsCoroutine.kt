/*
 * Ends every stored session. It gathers the stored values, derives the token values to revoke and
 * the token ids to request session cookies for, and runs each remote call in parallel on
 * Dispatchers.IO. Both derivations start concurrently inside coroutineScope, so a failing child
 * cancels the others and its exception propagates. Local token storage is cleared once all calls
 * finish, whatever they returned.
 */
package ciam.session

import I0.k_2

import Kb.T_2

import T9.A_2
import T9.E_2
import T9.q_2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import storage.SecureStorage

class RevokeAllSessionsCoroutine(
  private val manager: AuthSessionManager
) {
  suspend operator fun invoke(): T_2<*> = coroutineScope {
      // Every stored value except the one under "loginUrl"
      val tokens = SecureStorage.getPreferences(manager.appContext)?.all?.mapNotNull { (key, value) -> (if (key == "loginUrl") null else value)?.toString() }.orEmpty()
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

      // Each flag is true when at least one result passes it.a.c(). An empty list gives false.
      val allRevoked = revokeResults.any { it.a.c() }
      val allSessionsCleared = sessionResults.any { it.a.c() }

      // This runs only after both awaitAll calls, so every request has completed before the
      // storage is cleared.
      SecureStorage.clearTokenStorages(manager.appContext)
      if (allRevoked && allSessionsCleared) {
          // Successful response with body true and a local placeholder raw response
          val requestBuilder = k_2()
          requestBuilder.H("http://localhost/")
          return@coroutineScope T_2.a(
              true,
              E_2(
                  requestBuilder.k(),
                  A_2.HTTP_1_1,
                  "OK",
                  200,
                  null,
                  q_2(ArrayList<String>(20).toTypedArray()),
                  null,
                  null,
                  null,
                  null,
                  0L,
                  0L,
                  null
              )
          )
      } else {
          // Returns the first revoke result, or the first session result when no revokes ran. When
          // both lists are empty, first() throws NoSuchElementException.
          return@coroutineScope revokeResults.firstOrNull() ?: sessionResults.first()
      }
  }
}
