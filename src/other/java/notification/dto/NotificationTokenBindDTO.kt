/*
 * Carries one token string. The second constructor takes a nullable decoded token plus the mask of
 * the elements that were read.
 */
package notification.dto

import P9.h0_2

@L9.g_2
data class NotificationTokenBindDTO constructor(val token: String) {
    // Decoding constructor: the token field must have been read
    constructor(seenFields: Int, token: String?) : this(
        run {
            // With seenFields 0 the check fails: h0_2.j runs, then NullPointerException.
            if (1 != (seenFields and 1)) {
                h0_2.j(seenFields, 1, NotificationTokenBindDTOSerializer.descriptor)
                throw NullPointerException()
            }
            token as String
        }
    )

    companion object {
    }
}
