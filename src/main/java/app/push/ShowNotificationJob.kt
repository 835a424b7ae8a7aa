/*
 * Posts one notification from a NotificationPayload in two steps: an optional image download on
 * the IO dispatcher, then building and posting on the main dispatcher. The downloaded bitmap, or
 * null, is the only value passed between the steps, and it decides between the picture style and
 * the big-text style. Defaults fill in every missing payload field, and the tap target comes from
 * clickAction and the "url" data entry.
 */
package app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.notification.NotificationPayload
import com.getcapacitor.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

internal class ShowNotificationJob(
    private val payload: NotificationPayload,
    private val context: Context,
) {
    /**
     * Suspends until both steps finish. A null or blank imageUrl skips the network entirely;
     * otherwise the build waits until the download succeeds or fails within its 5000 ms connect
     * and read timeouts.
     */
    suspend fun show() {
        // Download image on IO thread
        val bitmap = payload.imageUrl?.takeIf { it.isNotBlank() }?.let { imageUrl ->
            withContext(Dispatchers.IO) {
                // These are declared outside try so the finally block can release whatever was
                // opened; if URL parsing or openConnection throws, both stay null and nothing is
                // closed.
                var connection: HttpURLConnection? = null
                var inputStream: InputStream? = null
                try {
                    val url = URL(imageUrl)
                    connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.doInput = true
                    connection.connect()
                    inputStream = connection.inputStream
                    // decodeStream returns null for bytes it cannot decode, so a non-image
                    // response also ends as a null bitmap, just like any exception caught below.
                    BitmapFactory.decodeStream(inputStream)
                } catch (e: IOException) {
                    null
                } catch (e: Exception) {
                    null
                } finally {
                    // A close failure is only logged, so it never replaces the bitmap result, and
                    // disconnect still runs after it.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        Logger.debug("Error closing input stream: ${e.message}")
                    }
                    connection?.disconnect()
                }
            }
        }

        withContext(Dispatchers.Main) {
            // Build notification on main thread
            val builder = NotificationCompat.Builder(context, payload.channelId ?: "default")
                .apply {
                    // Small icon, title and text
                    setSmallIcon(PushTopicManager.notificationIcon ?: android.R.drawable.ic_dialog_info)
                    setContentTitle(payload.title ?: "Notification")
                    setContentText(payload.body ?: "You have a message")
                    // Auto cancel
                    setAutoCancel(true)
                    // Priority and visibility
                    setPriority(payload.priority ?: NotificationCompat.PRIORITY_HIGH)
                    setVisibility(payload.visibility ?: NotificationCompat.VISIBILITY_PUBLIC)
                    // Accent color
                    setColor(Color.parseColor(payload.color ?: "#E81E28"))

                    // Set sound for devices below API 26 (Android 8.0).
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        val soundType = payload.sound
                        val isNone =
                            soundType != null && (soundType.equals("none", true) || soundType.equals("silent", true))
                        // Order matters here. "Silent" or "NONE" in any case turns the sound off
                        // and zeroes the defaults; null or "" gets the default notification sound;
                        // "Default" gets it too; anything else is parsed as a Uri, falling back to
                        // the default sound if parsing throws.
                        when {
                            isNone -> {
                                setSound(null)
                                setDefaults(0)
                            }

                            soundType.isNullOrBlank() -> setSound(
                                RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION
                                )
                            )

                            soundType.lowercase(Locale.ROOT) == "default" -> setSound(
                                RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION
                                )
                            )

                            else -> {
                                try {
                                    setSound(Uri.parse(soundType))
                                } catch (_: Exception) {
                                    setSound(
                                        RingtoneManager.getDefaultUri(
                                            RingtoneManager.TYPE_NOTIFICATION
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // Group key and group summary
                    payload.group?.let { group ->
                        setGroup(group)
                        setGroupSummary(true)
                    }

                    // bitmap is non-null only when both the download and the decode succeeded.
                    if (bitmap != null) {
                        // Big picture style with the large icon cleared
                        val style = NotificationCompat.BigPictureStyle()
                        style.bigPicture(bitmap)
                        style.bigLargeIcon(null as Bitmap?)
                        setStyle(style)
                    } else {
                        // Big text style
                        val style = NotificationCompat.BigTextStyle()
                        style.bigText(payload.body ?: "You have a message")
                        setStyle(style)
                    }

                    val deepLink = payload.data["url"] as String?
                    val mappedAction = payload.clickAction
                    // With clickAction null and url "x", the action is
                    // "OPEN_DEEPLINK_NOTIFICATION" carrying the url extra. With clickAction
                    // "OPEN_X", that action is used, plus the url extra if one is present. When
                    // both are blank, the app's launch intent is used instead.
                    val finalAction = when {
                        mappedAction.isNullOrBlank() && !deepLink.isNullOrBlank() -> "OPEN_DEEPLINK_NOTIFICATION"
                        mappedAction.isNullOrBlank() -> null
                        else -> mappedAction
                    }
                    val intent = if (!finalAction.isNullOrBlank()) {
                        Intent(finalAction).apply {
                            // setPackage limits resolution of the custom action to this app's own
                            // components.
                            setPackage(context.packageName)
                            deepLink?.let { putExtra("url", it) }
                        }
                    } else {
                        // getLaunchIntentForPackage can return null, in which case intent stays
                        // null and no content intent is set below.
                        context.packageManager.getLaunchIntentForPackage(context.packageName)
                            ?.apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                    }

                    // Content intent
                    intent?.let {
                        // The request code follows the url: with FLAG_UPDATE_CURRENT, a PendingIntent
                        // matching an earlier one (extras are not compared) is reused with its
                        // extras replaced, so only a notification with the same url shares it.
                        val pendingIntent = PendingIntent.getActivity(
                            context,
                            deepLink.hashCode(),
                            it,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )
                        setContentIntent(pendingIntent)
                    }
                }

            val androidNotification = builder.build()

            // toInt keeps only the low 32 bits of the millisecond clock, so the id can be
            // negative. Two notifications built in the same millisecond share an id, and the
            // second replaces the first.
            val id = System.currentTimeMillis().toInt()
            NotificationManagerCompat.from(context).notify(null, id, androidNotification)
        }
    }
}
