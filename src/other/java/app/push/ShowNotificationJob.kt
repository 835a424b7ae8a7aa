/*
 * Posts one notification from a NotificationPayload in two steps: an optional image download on
 * the IO dispatcher, then building and posting on the main dispatcher. The downloaded bitmap, or
 * null, is the only value passed between the steps, and it decides between the picture style and
 * the big-text style. Defaults fill in every missing payload field, and the tap target comes from
 * clickAction and the "url" data entry. The built notification either goes to a side channel or is
 * posted directly, depending on a flag in its extras.
 */
package app.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.a_2
import androidx.core.graphics.drawable.IconCompat
import app.notification.NotificationPayload
import h1.E_2
import h1.H_2
import h1.I_2
import h1.r_2
import h1.s_2
import h1.u_2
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
                        a_2.D("Error closing input stream: ${e.message}")
                    }
                    connection?.disconnect()
                }
            }
        }

        withContext(Dispatchers.Main) {
            // Build notification on main thread
            val builder = u_2(context, payload.channelId ?: "default")
                .apply {
                    // Small icon, title and text
                    u.icon = PushTopicManager.pendingIcon ?: android.R.drawable.ic_dialog_info
                    e = u_2.b(payload.title ?: "Notification")
                    f = u_2.b(payload.body ?: "You have a message")
                    // Auto cancel
                    c(true)
                    // Priority and visibility
                    j = payload.priority ?: 1
                    r = payload.visibility ?: 1
                    // Accent color
                    q = Color.parseColor(payload.color ?: "#E81E28")

                    // Set sound (e) for devices below API 26 (Android 8.0).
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
                                e(null)
                                u.defaults = 0
                            }

                            soundType.isNullOrBlank() -> e(
                                RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION
                                )
                            )

                            soundType.lowercase(Locale.ROOT) == "default" -> e(
                                RingtoneManager.getDefaultUri(
                                    RingtoneManager.TYPE_NOTIFICATION
                                )
                            )

                            else -> {
                                try {
                                    e(Uri.parse(soundType))
                                } catch (_: Exception) {
                                    e(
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
                        m = group
                        n = true
                    }

                    // bitmap is non-null only when both the download and the decode succeeded.
                    if (bitmap != null) {
                        // Big picture style with the large icon cleared
                        val style = r_2()
                        // Icon of bitmap type
                        val picture = IconCompat(1)
                        picture.b = bitmap
                        style.e = picture
                        style.i = null
                        style.u = true
                        f(style)
                    } else {
                        // Big text style
                        val style = s_2()
                        style.e = u_2.b(payload.body ?: "You have a message")
                        f(style)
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
                        // Request code 0 combined with FLAG_UPDATE_CURRENT means a PendingIntent
                        // matching an earlier one (extras are not compared) is reused with its
                        // extras replaced rather than created anew.
                        val pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            it,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )
                        g = pendingIntent
                    }
                }

            val androidNotification = builder.a()

            // toInt keeps only the low 32 bits of the millisecond clock, so the id can be
            // negative. Two notifications built in the same millisecond share an id, and the
            // second replaces the first.
            val id = System.currentTimeMillis().toInt()
            val manager = I_2(context)
            val extras = androidNotification.extras
            // extras may be null, and only an explicit true value takes the side-channel path.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                // Deliver through the side channel and cancel any copy in the system manager
                val task = E_2(context.packageName, id, androidNotification)
                // The lock I_2.e makes concurrent callers create I_2.f only once, and it is built
                // from applicationContext rather than the caller's context.
                synchronized(I_2.e) {
                    if (I_2.f == null) {
                        I_2.f = H_2(context.applicationContext)
                    }
                    I_2.f.b.obtainMessage(0, task).sendToTarget()
                }
                manager.a.cancel(null, id)
            } else {
                manager.a.notify(null, id, androidNotification)
            }
        }
    }
}
