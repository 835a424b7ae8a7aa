package app.flow

import kotlinx.coroutines.flow.FlowCollector

class FlowEmitCoroutine(
	val `$other`: SharedFlowState,
	val `$this`: FlowCollector<Any?>,
	val value: Any?,
) {
	/**
	 * Hands one value to the shared state's emitter for this collector.
	 */
	suspend operator fun invoke() {
		`$other`.emitter.invoke(`$this`, value)
	}
}
