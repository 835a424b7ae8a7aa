/*
 * Singleton holding shared push state and an IO coroutine scope, and starting topic updates by
 * requesting the Firebase messaging token. Its mutable fields are shared by all callers.
 * ensureInitialized makes work fail fast with IllegalStateException until initialized has been
 * set true.
 */
package app.push

import com.google.firebase.messaging.FirebaseMessaging
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object PushTopicManager {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val lock = Any()

    var initialized: Boolean = false
    var notificationIcon: Int? = null
    var tokenManager: PushTokenManager? = null
    var plugin: PushNotificationsPlugin? = null
    var token: String = ""

    fun ensureInitialized() {
        if (!initialized) {
            throw IllegalStateException("PushNotifications is not initialized. Call init() first.")
        }
    }

    /** Syncs a new token with the back end through [service], for the user of the given tokens. */
    suspend fun syncToken(
        service: PushTokenManager,
        token: String,
        accessToken: String?,
        idToken: String?,
        languageCode: String,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit,
    ) = service.syncToken(token, accessToken, idToken, languageCode, onSuccess, onFailure)

    // Fetches the messaging token first, then applies the topic changes in the completion listener.
    fun updateTopicSubscriptions(
        topicsSub: List<String>,
        topicsUnSub: List<String>,
        onSuccess: ((Any?) -> Unit)?,
        onFailure: ((Any?) -> Unit)?
    ) {
        val messaging = FirebaseMessaging.getInstance()
        messaging.setAutoInitEnabled(true)
        // The listener takes the unsubscribe list before the subscribe list, and onFailure before
        // onSuccess.
        messaging.token.addOnCompleteListener(TokenListener(topicsUnSub, topicsSub, onFailure, onSuccess))
    }
}
