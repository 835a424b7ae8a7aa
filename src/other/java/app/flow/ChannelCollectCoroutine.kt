/*
 * Collects the upstream buffered flow into a producer channel, which is wrapped as a
 * ChannelEmission.
 */
package app.flow

import kotlinx.coroutines.channels.ProducerScope

class ChannelCollectCoroutine(
	val upstream: BufferedFlow,
) {

	suspend operator fun invoke(channel: ProducerScope<Any?>) {
		upstream.collectInto(
			ChannelEmission(
				channel = channel
			)
		)
	}
}
