package app.flow

import kotlinx.coroutines.flow.FlowCollector

// Suspend function that forwards each value to the collector.
class FlowEmitter(
    private val collector: FlowCollector<Any?>
) : suspend (Any?) -> Unit {
    /**
     * Suspends until the collector handles the value; call only from the collecting coroutine.
     */
    override suspend operator fun invoke(value: Any?): Unit = collector.emit(value)
}
