/*
 * Precomputes the array delimiter bytes once per charset, so streaming writes do not re-encode
 * them for every element.
 */
package app.json

import java.nio.charset.Charset

/**
 * Class holding byte sequences to be written into the channel as delimiters (`[`, `]` and `,`)
 * using specific [charset].
 */
class JsonDelimiters(charset: Charset) {
    /**
     * Each delimiter is encoded in the given charset because a multi-byte charset such as UTF-16
     * needs more than one byte per character.
     */
    val openBracket = "[".toByteArray(charset)

    val closeBracket = "]".toByteArray(charset)

    val comma = ",".toByteArray(charset)
}
