/*
 * Holds a response's code and message; decoding requires both.
 */
package notification.dto

import kotlinx.serialization.Serializable

@Serializable
data class Status(val code: String, val message: String)
