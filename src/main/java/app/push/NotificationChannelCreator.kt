/*
 * Builds and registers an Android notification channel from a ChannelConfig, reporting the outcome
 * through callbacks instead of exceptions. Null optional settings fall back to platform defaults
 * or to off. A blank id or name is rejected before any channel is built, and any Exception thrown
 * along the way becomes an onFailure message.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import app.push.channel.ChannelConfig
import com.getcapacitor.Logger

object NotificationChannelCreator {
    /**
     * Creates a notification channel with the given [config].
     * @param context The Android Context
     * @param config The channel configuration
     * @param onSuccess Callback after the channel was created
     * @param onFailure Callback for failure (error message)
     * @param onUnavailable Callback if channels are not supported
     */
    fun createChannel(
        context: Context,
        config: ChannelConfig,
        onSuccess: () -> Unit = {},
        onFailure: (String) -> Unit = {},
        onUnavailable: () -> Unit = {}
    ) {
        try {

            // Channels exist from API 26; older devices get onUnavailable and the config is never
            // read.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                onUnavailable()
                return
            }

            val channelId = config.id
            val description = config.description
            val importance = config.importance
            val visibility = config.visibility
            val sound = config.sound
            val lights = config.lights
            val vibration = config.vibration
            val lightColor = config.lightColor
            val name = config.name
            // isBlank also rejects whitespace-only values such as "  ". The id is checked first,
            // so a config with both blank reports only the id error.
            if (channelId.isBlank()) {
                onFailure("Channel id cannot be empty")
                return
            }
            if (name.isBlank()) {
                onFailure("Channel name cannot be empty")
                return
            }

            val channel = NotificationChannel(channelId, name, importance ?: NotificationManager.IMPORTANCE_DEFAULT)
            if (description.isNotBlank()) channel.description = description

            channel.lockscreenVisibility = visibility ?: Notification.VISIBILITY_PUBLIC

            channel.enableVibration(vibration ?: false)


            channel.enableLights(lights ?: false)


            // An IllegalArgumentException from the setter is handled here, so a bad color does not
            // stop channel creation.
            lightColor?.let { color: Int ->
                try {
                    channel.lightColor = color
                } catch (e: IllegalArgumentException) {
                    Logger.debug("create: Invalid color provided for light color.")
                }
            }

            // A null sound means the default notification ringtone, not silence; both branches use
            // the same sonification attributes.
            if (sound != null) {
                channel.setSound(sound, AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            } else {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            }
            // If the service is unavailable, the cast of null throws, and the catch reports it
            // through onFailure.
            val notificationManager = context.getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            // If onSuccess itself throws, the catch also calls onFailure.
            onSuccess()
        } catch (e: Exception) {
            onFailure("Failed to create notification channel: ${e.message}")
        }
    }
}
