/*
 * Wraps a single Status. A second constructor, used after decoding, checks that status was
 * present.
 */
package notification.dto

import P9.h0_2

@L9.g_2
data class BaseRemoteDTO constructor(val status: Status) {
    // Decoding constructor: the status field must have been read
    constructor(seenFields: Int, status: Status?) : this(
        run {
            // Only bit 1 is tested. With seenFields 0, h0_2.j runs and then the
            // NullPointerException is thrown.
            if (1 != (seenFields and 1)) {
                h0_2.j(seenFields, 1, BaseRemoteDTOSerializer.descriptor)
                throw NullPointerException()
            }
            status as Status
        }
    )

    companion object {
    }
}
