/*
 * Suspends until the unsubscribeFromTopic request for the topic completes, then returns the
 * completed Task whether it succeeded or failed.
 */
package app.push

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine

internal class UnsubscribeTopicJob(private val topic: String) {
    suspend fun unsubscribe(): Any? {
        return suspendCancellableCoroutine<Any?> { cont ->
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener { task -> cont.resume(task, null) }
        }
    }
}
