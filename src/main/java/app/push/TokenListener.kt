/*
 * Handles the completion of a token request. On success it stores the token in PushTopicManager,
 * then inside PushTopicManager.scope decides whether topicsToSubscribe need requests, sends those in
 * parallel and reports the token through onSuccess. On failure it logs the error and reports the
 * message, or a fallback text, through onError.
 */
package app.push

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.getcapacitor.Logger
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class TokenListener(
    
    val topicsToUnsubscribe: List<String>,
    val topicsToSubscribe: List<String>,
    private val onError: ((String) -> Unit)?,
    private val onSuccess: ((String) -> Unit)?,
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val token = task.result as String
            PushTopicManager.token = token
            PushTopicManager.scope.launch {
                // An empty topicsToUnsubscribe always means topicsToSubscribe are processed; otherwise
                // unsubscribeAllTopics(topicsToUnsubscribe) decides.
                val allUnsubscribed = if (topicsToUnsubscribe.isNotEmpty()) {
                    coroutineScope { unsubscribeAllTopics(topicsToUnsubscribe) }
                } else {
                    true
                }
                if (allUnsubscribed && topicsToSubscribe.isNotEmpty()) {
                    // Each topic runs in its own async, and awaitAll waits for all of them. Every
                    // request resumes with its Task whether or not it succeeded, so onSuccess
                    // still runs after a failed request.
                    coroutineScope {
                        topicsToSubscribe.map { topic ->
                            async {
                                // Subscribe to the topic
                                suspendCancellableCoroutine<Any?> { cont ->
                                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                        .addOnCompleteListener { task -> cont.resume(task, null) }
                                }
                            }
                        }.awaitAll()
                    }
                }
                onSuccess?.invoke(token)
            }
        } else {
            Logger.debug("fetchNotificationToken failed to get token: ${task.exception?.message}")
            onError?.invoke(task.exception?.message ?: "Failed to get token")
        }
    }
}
