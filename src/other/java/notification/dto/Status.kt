/*
 * Holds a response's code and message, and can be built from decoded values that may be missing.
 */
package notification.dto

import P9.h0_2

@L9.g_2
data class Status constructor(val code: String, val message: String) {
    // Decoding constructor: both fields must have been read
    constructor(seenFields: Int, code: String?, message: String?) : this(
        run {
            // Example: reading only code gives 1 and 3 = 1, so h0_2.j runs and the
            // NullPointerException follows.
            if (3 != (seenFields and 3)) {
                h0_2.j(seenFields, 3, StatusSerializer.descriptor)
                throw NullPointerException()
            }
            code as String
        },
        message as String
    )

    companion object {
    }
}
