/*
 * Builds the list of token ids that RevokeAllSessionsCoroutine uses to end sessions.
 * The list has at most one id per input entry.
 */
package ciam.session

import tokenstore.TokenStorage

class CollectTokenIdsCoroutine(
  private val tokens: List<String>,
  private val manager: AuthSessionManager
) {
  // Reads the token id of every stored entry
  operator fun invoke(): List<String> {
      // An entry whose read returns null is dropped, so the result can be shorter than tokens.
      return tokens.mapNotNull {
          TokenStorage.fieldOf(it, "token_id")
      }
  }
}
