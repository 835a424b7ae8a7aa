/*
 * Builds the list of token values that RevokeAllSessionsCoroutine revokes: the id token of every
 * stored entry (as the older copy of this flow, app/session, reads them). Revoking it revokes its
 * whole grant at the identity server.
 */
package ciam.session

import tokenstore.TokenStorage

class CollectTokenValuesCoroutine(
  private val tokens: List<String>,
  private val manager: AuthSessionManager
) {
  operator fun invoke(): List<String> {
      return tokens.mapNotNull {
          TokenStorage.fieldOf(it, "id_token")
      }
  }
}
