/*
 * Wraps a flow, a serializer and a charset so they can be invoked later against a write channel,
 * handing off to JsonConverter's array streaming.
 */
package app.json

import io.ktor.utils.io.ByteWriteChannel
import java.nio.charset.Charset
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer

class JsonWriteCoroutine(
    val converter: JsonConverter,
    val flow: Any?,
    val serializer: KSerializer<*>?,
    val charset: Charset
) {
    suspend operator fun invoke(writer: ByteWriteChannel) {
        // At invoke time, flow must be a Flow and serializer must be non-null, because both casts
        // are applied without checks.
        @Suppress("UNCHECKED_CAST")
        converter.writeFlowAsJsonArray(
            flow = flow as Flow<*>,
            serializer = serializer as KSerializer<Any?>,
            charset = charset,
            channel = writer
        )
    }
}
