/*
 * Handles Firebase Cloud Messaging callbacks. An incoming message is turned into a
 * NotificationPayload and posted as a system notification when allowed. It is then handed to the
 * live plugin, or kept in PushNotificationsPlugin.lastMessage until a plugin exists. A new token
 * is stored in PushTopicManager, synced to the backend with the saved auth tokens, and forwarded
 * to the plugin. PushTopicManager must already have its messagingService set, or a token refresh
 * throws.
 */
package com.daltavio.universe.plugin.pushnotifications

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import app.universe.AuthHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.NotificationPayload
import push.NotificationPresenter
import app.push.PushNotificationsPluginHolder
import app.push.PushTopicManager
import java.util.Locale

class PushNotificationsPluginMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val context = applicationContext
        // Every field except data is read through message.notification, so a message without a
        // notification block yields nulls everywhere except data.
        val payload = NotificationPayload(
            title = message.notification?.a as String?,
            body = message.notification?.b as String?,
            tag = message.notification?.i as String?,
            data = message.data,
            link = (message.notification?.d as String?)?.let { Uri.parse(it).toString() },
            androidChannelId = message.notification?.j as Int?,
            androidClickAction = message.notification?.e as String?,
            androidColor = message.notification?.f as String?,
            androidLargeIcon = message.notification?.k as Int?,
            androidSmallIcon = message.notification?.h as String?,
            androidSound = message.notification?.g as String?,
            androidVisibility = message.notification?.c as String?
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // check. When it is denied, the message still reaches the plugin below.
        if (Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
        ) {
            // Posting runs off the main thread on the IO dispatcher.
            NotificationPresenter.scope.launch(Dispatchers.IO) {
                NotificationPresenter.postNotification(payload, context)
            }
        }
        // lastMessage holds only one message, so a second message arriving before a plugin exists
        // replaces the first.
        PushNotificationsPluginHolder.getPlugin()?.fireNotification(message) ?: run {
            // no plugin instance yet, keep the message
            PushNotificationsPlugin.lastMessage = message
        }
    }

    override fun onNewToken(token: String) {
        PushTopicManager.checkState()
        // checkState runs on both sides of the assignment, once without the new token stored and
        // once with it.
        PushTopicManager.token = token
        PushTopicManager.checkState()
        val messagingService = PushTopicManager.messagingService
            ?: throw IllegalStateException("Controller not initialized. Call init() first.")
        val accessToken = AuthHelper.getAccessToken(this)
        val idToken = AuthHelper.getIdToken(this)
        // The default locale's language code, such as "en", is read here rather than inside the
        // coroutine.
        val language = Locale.getDefault().language
        messagingService.u.launch {
            // The sync runs asynchronously with no-op callbacks, so its outcome is not reported.
            // The plugin is sent the token without waiting for the sync.
            PushTopicManager.syncToken(
                service = messagingService,
                token = token,
                accessToken = accessToken,
                idToken = idToken,
                languageCode = language,
                onSuccess = {},
                onFailure = {},
            )
        }
        PushNotificationsPluginHolder.getPlugin()?.sendToken(token)
    }
}
