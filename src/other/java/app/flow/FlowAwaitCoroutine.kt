/*
 * Collects the shared state's buffer with a FlowAwaitAction. The action is built from an index
 * taken from l6.t_2(), the caller's scope, the state and the collector.
 */
package app.flow

import app.callbacks.FlowAwaitAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class FlowAwaitCoroutine(
    val state: SharedFlowState,
    val collector: FlowCollector<*>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val index = l6.t_2()
        state.buffer.collect(
            // the trailing 1 selects this collector's behaviour
            FlowAwaitAction(index, scope, state, collector, 1)
        )
    }
}
