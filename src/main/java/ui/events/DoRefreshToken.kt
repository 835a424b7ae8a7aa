/*
 * UI event requesting a token refresh with callback URL and public key.
 */
package ui.events

import com.daltavio.universe.interfaces.RefreshTokenListener

internal data class DoRefreshToken(
    val listener: RefreshTokenListener,
    val callbackUrl: String,
    val publicKey: String
): UiEvent()
