/*
 * Wraps a single Status (the back end's answer, {"status":{"code","message"}}); decoding requires
 * it.
 */
package notification.dto

import kotlinx.serialization.Serializable

@Serializable
data class BaseRemoteDTO(val status: Status)
