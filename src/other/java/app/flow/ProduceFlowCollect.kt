/*
 * Runs a buffered flow in a producer coroutine over a channel sized by the flow's capacity and
 * overflow policy. It then emits what that producer yields into the collector.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.newCoroutineContext

class ProduceFlowCollect(
    val collector: FlowCollector<Any?>,
    val buffer: BufferedFlow,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // a capacity of -3 is produced with the buffered capacity -2
        val capacity = if (buffer.capacity == -3) Channel.BUFFERED else buffer.capacity
        val channel = Channel<Any?>(capacity, buffer.onBufferOverflow)
        // The producer's context merges the caller's scope context with the buffer's own context.
        val producer = x6.m_2(scope.newCoroutineContext(buffer.context), channel)
        producer.k0(3, producer, ChannelCollectCoroutine(buffer)::invoke)
        collector.emitAll(producer)
    }
}
