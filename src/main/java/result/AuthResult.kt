/*
 * The outcome of a back-end call: the value, or a message with the HTTP status code when there was
 * one.
 */
package result

sealed class AuthResult<out T>

data class AuthSuccess<out T>(val data: T) : AuthResult<T>()

data class AuthFailure(val message: String, val statusCode: Int?) : AuthResult<Nothing>()
