/*
 * Emitted on AppScope when a token with both an access token and an ID token is saved.
 */
package authevents

data class TokenSavedEvent(val accessToken: String, val idToken: String)
