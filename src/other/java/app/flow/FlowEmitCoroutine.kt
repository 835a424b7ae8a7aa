/*
 * Emits one stored value to a collector through the shared state's emitter.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class FlowEmitCoroutine(
	val state: SharedFlowState,
	val collector: FlowCollector<Any?>,
	val value: Any?,
) {
	suspend operator fun invoke() {
		state.emitter.invoke(collector, value)
	}
}
