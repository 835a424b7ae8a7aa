/*
 * Streams flows out as JSON arrays and reads UTF-8 Sequence bodies back lazily, using the one Json
 * format it was built with. writeFlowAsJsonArray writes the brackets and passes each element to a
 * JsonFlowWriter, and JsonWriteCoroutine calls it with an erased flow and serializer. Delimiter
 * bytes are cached per charset in a map that every call shares.
 */
package app.json

import com.google.android.gms.internal.measurement.PrefsHelper
import io.ktor.serialization.JsonConvertException
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.ktor.utils.io.writeFully
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeToSequence
import serialization.SerializationExtension
import util.AppBundles

class JsonConverter(
    val format: Json
) : SerializationExtension {
    /**
     * Filled lazily, with one entry per charset the first time that charset is written.
     */
    val delimitersByCharset = mutableMapOf<Charset, JsonDelimiters>()

    suspend fun writeFlowAsJsonArray(
        flow: Flow<*>,
        serializer: KSerializer<Any?>,
        charset: Charset,
        channel: ByteWriteChannel
    ) {
        /**
         * JsonArray is represented as flow of elements that should be serialized separately:
         * 1. Writing '['
         * 2. Writing serialized element
         * 3. If we have next element then write ',' and goto step 2, otherwise goto step 4
         * 4. Writing ']'
         */
        val delimiters = delimitersByCharset.getOrPut(charset) {
            JsonDelimiters(charset)
        }

        channel.writeFully(delimiters.openBracket)

        // A new writer per call makes the comma counter restart at zero for every array.
        val writer = JsonFlowWriter(channel, delimiters, this, serializer, charset)

        // Collection suspends until the flow completes, so the closing bracket cannot be written
        // early; for example, an empty flow gives "[]" and a flow of 1, 2 and 3 gives "[1,2,3]".
        flow.collect(writer)

        channel.writeFully(delimiters.closeBracket)
    }

    override suspend fun deserialize(
        charset: Charset,
        typeInfo: TypeInfo,
        content: ByteReadChannel
    ): Any? {
        // Only UTF-8 Sequence targets are handled, and any other request returns null with the
        // content left unread.
        if (charset != Charsets.UTF_8 || typeInfo.type != Sequence::class) return null

        return try {
            // Reading from a blocking InputStream is moved onto the IO dispatcher.
            withContext(Dispatchers.IO) {
                val stream = content.toInputStream()
                // The Sequence's type argument gives the element type, and the element serializer
                // is resolved from that type.
                val elementTypeInfo = AppBundles.argumentTypeInfo(typeInfo)
                @Suppress("UNCHECKED_CAST")
                val deserializer = PrefsHelper.serializerForTypeInfo(
                    format.serializersModule,
                    elementTypeInfo
                ) as KSerializer<Any?>
                // AUTO_DETECT accepts either a top-level JSON array or whitespace-separated
                // values, and elements are decoded only as the returned sequence is iterated.
                format.decodeToSequence(stream, deserializer, DecodeSequenceMode.AUTO_DETECT)
            }
        } catch (e: Throwable) {
            // Every failure, including serializer lookup, is rethrown as JsonConvertException with
            // the cause kept.
            throw JsonConvertException("Illegal input: ${e.message}", e)
        }
    }
}
