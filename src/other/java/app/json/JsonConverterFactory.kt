/*
 * Gives callers a single entry point that accepts any SerialFormat and returns a streaming
 * converter only when it can use it.
 */
package app.json

import kotlinx.serialization.SerialFormat
import kotlinx.serialization.json.Json
import serialization.SerializationExtension

/**
 * Creates a [JsonConverter] for [Json] formats; other formats get none.
 */
class JsonConverterFactory {
    fun createConverter(format: SerialFormat): SerializationExtension? {
        // A null result means the format is unsupported, and the type check lets format be passed
        // where a Json is required.
        if (format !is Json) return null
        return JsonConverter(format)
    }
}
