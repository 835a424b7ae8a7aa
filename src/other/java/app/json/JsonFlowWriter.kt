/*
 * Serializes each emitted flow element into the channel and separates elements with commas;
 * JsonConverter writes the surrounding brackets around the collection.
 */
package app.json

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import java.nio.charset.Charset
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * A collector that writes elements into the channel in JSON array format.
 */
class JsonFlowWriter(
    val channel: ByteWriteChannel,
    val delimiters: JsonDelimiters,
    val converter: JsonConverter,
    val serializer: KSerializer<Any?>,
    val charset: Charset
) : FlowCollector<Any?> {
    /**
     * Counts elements already emitted, so this writer must serve only one array.
     */
    var index = 0

    override suspend fun emit(value: Any?) {
        // Post-increment means the first element sees 0, and a negative value shows the counter
        // wrapped past Int.MAX_VALUE.
        val i = index++
        if (i < 0) throw ArithmeticException("Index overflow has happened")
        // For emissions 1, 2 and 3 the output is "1", ",2" and ",3", so no leading or trailing
        // comma is written.
        if (i > 0) channel.writeFully(delimiters.comma)
        channel.writeFully(
            converter.format.encodeToString(serializer, value).toByteArray(charset)
        )
        // Flushing after every element lets the reader receive each element as it is produced.
        channel.flush()
    }
}
