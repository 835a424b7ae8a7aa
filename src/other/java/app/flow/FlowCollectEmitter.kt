/*
 * Collects the upstream buffered flow directly into the given collector.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class FlowCollectEmitter(
	val upstream: BufferedFlow,
) {

	suspend operator fun invoke(value: FlowCollector<Any?>) {
		upstream.collectInto(value)
	}
}
