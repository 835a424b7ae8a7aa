/*
 * Suspends until the request built from the topic with x_2(topic, 2) completes, then returns the
 * completed Task whether it succeeded or failed.
 */
package app.push

import F5.x_2
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine

internal class UnsubscribeTopicJob(private val topic: String) {
    suspend fun unsubscribe(): Any? {
        return suspendCancellableCoroutine<Any?> { cont ->
            FirebaseMessaging.getInstance().h.m(x_2(topic, 2))
                .addOnCompleteListener { task -> cont.resume(task, null) }
        }
    }
}
