/*
 * The signed-in user's access token and id token (sent as the "x-token"), as the bind call takes
 * them.
 */
package params

data class AuthParam(val accessToken: String, val xToken: String)
