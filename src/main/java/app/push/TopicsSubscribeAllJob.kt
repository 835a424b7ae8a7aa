/*
 * Starts UnsubscribeTopicJob concurrently for each topic and folds the Boolean results into one.
 */
package app.push

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Runs one job per topic in parallel; true only when every job reports success.
suspend fun CoroutineScope.unsubscribeAllTopics(topics: List<String>): Boolean {
    val jobs = topics.map { async { (UnsubscribeTopicJob(it).unsubscribe() as Task<*>).isSuccessful } }
    // An empty topic list yields true.
    return jobs.awaitAll().all { it }
}
