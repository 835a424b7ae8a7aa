/*
 * Turns each incoming push message into a high-importance notification and forwards each refreshed
 * push token to Adjust. On every message it first ensures the notification channel exists, then
 * builds the notification on that channel with a resource title and the payload body.
 */
package com.brivivia.telkomselku.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brivivia.telkomselku.R

class MyTselLiteFirebaseInstances : FirebaseMessagingService() {

    /**
     * Serves as both the channel id and the builder's channel id, so the two must stay equal for
     * the notification to be posted on this channel.
     */
    @JvmField
    val appTag = "MyTselLite"
    @JvmField
    val notificationId: Int = 1000

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, where the builder's channel id must match an existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(appTag, "$appTag Notifications", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = "$appTag notification"
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, appTag)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentTitle(getString(R.string.title_moded))
        val payload = remoteMessage.notification
        // Data-only messages have no notification payload, so the body is null and no text is
        // shown.
        notificationBuilder.setContentText(payload?.body)
        // Every default: sound, vibration and lights
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        notificationBuilder.setAutoCancel(true)
        // The fixed id makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        Adjust.setPushToken(token, applicationContext)
    }
}
