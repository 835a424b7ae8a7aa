/*
 * Carries one token string, the body {"token": ...} of the bind and unbind calls.
 */
package notification.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotificationTokenBindDTO(val token: String)
