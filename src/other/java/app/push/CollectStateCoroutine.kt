/*
 * Collects the flow AuthHelper.logger.d, handing each value to a FlowCollectorAdapter.
 */
package app.push

import app.universe.AuthHelper
import com.google.firebase.messaging.s_2
import flow.FlowCollectorAdapter

suspend fun app.push.CollectStateCoroutine() {
    // Collecting the shared state never completes; it runs until the caller is cancelled.
    AuthHelper.logger.d.collect(FlowCollectorAdapter(5, this))
}
