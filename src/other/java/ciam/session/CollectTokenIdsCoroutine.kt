/*
 * Builds the list of token ids that RevokeAllSessionsCoroutine uses to request session cookies.
 * The list has at most one id per input entry.
 */
package ciam.session

import app.universe.AuthHelper

import storage.SecureStorage

class CollectTokenIdsCoroutine(
  private val tokens: List<String>,
  private val manager: AuthSessionManager
) {
  // Reads the stored token id once for every stored entry
  operator fun invoke(): List<String> {
      // An entry whose read returns null is dropped, so the result can be shorter than tokens.
      return tokens.mapNotNull {
          SecureStorage.readDecrypted(manager.appContext, AuthHelper.getPublicKey(), "token_id")
      }
  }
}
