/*
 * The device's push token, as the notification token calls take it.
 */
package params

data class TokenParam(val token: String)
