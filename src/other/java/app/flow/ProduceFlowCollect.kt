package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.newCoroutineContext

class ProduceFlowCollect(
    val `$this_collect`: FlowCollector<Any?>,
    val `$this_buffer`: BufferedFlow,
) {
    /**
     * Upstream runs in the buffer's context merged into scope and is delivered to this collector.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // a capacity of -3 is produced with the buffered capacity -2
        val capacity = if (`$this_buffer`.capacity == -3) -2 else `$this_buffer`.capacity
        val channel = Channel<Any?>(capacity, `$this_buffer`.onBufferOverflow)
        val producer = x6.m_2(scope.newCoroutineContext(`$this_buffer`.context), channel)
        // ChannelCollectCoroutine fills the channel from upstream.
        producer.k0(3, producer, ChannelCollectCoroutine(`$this_buffer`)::invoke)
        `$this_collect`.emitAll(producer)
    }
}
