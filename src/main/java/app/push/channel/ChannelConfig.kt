package app.push.channel

import android.net.Uri

/**
 * Settings of one notification channel, as NotificationChannelCreator builds it: null settings
 * fall back to the platform's defaults or to off.
 */
data class ChannelConfig(
    val id: String,
    val name: String,
    val description: String,
    val importance: Int?,
    val visibility: Int?,
    val sound: Uri?,
    val lights: Boolean?,
    val vibration: Boolean?,
    val lightColor: Int?,
)
