/*
 * Handles Firebase Cloud Messaging callbacks. An incoming message is turned into a
 * NotificationPayload and posted as a system notification when allowed. It is then handed to the
 * live plugin, or kept in PushNotificationsPlugin.lastMessage until a plugin exists. A new token
 * is stored in PushTopicManager, synced to the backend with the saved auth tokens, and forwarded
 * to the plugin. PushTopicManager must already have its tokenManager set, or a token refresh
 * throws.
 */
package com.daltavio.universe.plugin.pushnotifications

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.universe.AuthHelper
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notification.NotificationPayload
import app.push.ShowNotificationJob
import app.push.PushTopicManager
import java.util.Locale

class PushNotificationsPluginMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val context = applicationContext
        // Every field except data is read through message.notification, so a message without a
        // notification block yields nulls everywhere except data.
        val payload = NotificationPayload(
            title = message.notification?.title,
            body = message.notification?.body,
            tag = message.notification?.tag,
            data = message.data,
            link = message.notification?.link?.toString(),
            androidChannelId = message.notification?.channelId,
            androidClickAction = message.notification?.clickAction,
            androidColor = message.notification?.color,
            androidLargeIcon = message.notification?.imageUrl?.toString(),
            androidSmallIcon = message.notification?.icon,
            androidSound = message.notification?.sound,
            androidVisibility = message.notification?.visibility
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // check. When it is denied, the message still reaches the plugin below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
        ) {
            // Posting runs off the main thread on the IO dispatcher.
            PushTopicManager.scope.launch(Dispatchers.IO) {
                ShowNotificationJob(payload, context).show()
            }
        }
        // lastMessage holds only one message, so a second message arriving before a plugin exists
        // replaces the first.
        PushNotificationsPlugin.getPushNotificationsInstance()?.fireNotification(message) ?: run {
            // no plugin instance yet, keep the message
            PushNotificationsPlugin.lastMessage = message
        }
    }

    override fun onNewToken(token: String) {
        PushTopicManager.ensureInitialized()
        // ensureInitialized runs on both sides of the assignment, once without the new token stored and
        // once with it.
        PushTopicManager.token = token
        PushTopicManager.ensureInitialized()
        val tokenManager = PushTopicManager.tokenManager
            ?: throw IllegalStateException("Controller not initialized. Call init() first.")
        val accessToken = AuthHelper.getAccessToken(this)
        val idToken = AuthHelper.getIdToken(this)
        // The default locale's language code, such as "en", is read here rather than inside the
        // coroutine.
        val language = Locale.getDefault().language
        tokenManager.scope.launch {
            // The sync runs asynchronously with no-op callbacks, so its outcome is not reported.
            // The plugin is sent the token without waiting for the sync.
            PushTopicManager.syncToken(
                service = tokenManager,
                token = token,
                accessToken = accessToken,
                idToken = idToken,
                languageCode = language,
                onSuccess = {},
                onFailure = {},
            )
        }
        PushNotificationsPlugin.getPushNotificationsInstance()?.sendToken(token)
    }
}
