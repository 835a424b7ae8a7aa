/*
 * Converts NotificationTokenBindDTO to and from one string element, "token", at index 0.
 * Deserialize reads element indexes until it gets -1, keeps the last token string and sets bit 1.
 * The DTO's decoding constructor then fails if that bit is missing. Serialize writes the token
 * through a y_2 cast of the encoder output, so it needs an encoder whose output has that type.
 */
package notification.dto

import L9.m_2

import P9.H_2
import P9.h0_2
import P9.j0_2
import P9.v0_2

import R9.y_2

object NotificationTokenBindDTOSerializer : H_2<NotificationTokenBindDTO> {
    override val descriptor: N9.g_2

    init {
        val pluginDescriptor = j0_2(
            "com.daltavio.universe.notificationshared.data.infrastructure.model.NotificationTokenBindDTO",
            this,
            1
        )
        pluginDescriptor.j("token", false)
        this.descriptor = pluginDescriptor
    }

    override fun childSerializers(): Array<L9.a_2<*>> {
        return arrayOf<L9.a_2<*>>(v0_2.a)
    }

    override fun deserialize(decoder: O9.c_2): NotificationTokenBindDTO {
        val serialDesc = descriptor
        val output = decoder.c(serialDesc)
        var token: String? = null
        var reading = true
        var seenFields = 0
        while (reading) {
            val index = output.l(serialDesc)
            if (index == -1) {
                reading = false
            } else {
                // An index other than 0 aborts decoding instead of being ignored.
                if (index != 0) {
                    throw m_2(index)
                }

                token = output.o(serialDesc, 0)
                // If index 0 appears more than once, the later string replaces the earlier one,
                // and the mask stays 1.
                seenFields = seenFields or 1
            }
        }
        output.b(serialDesc)
        return NotificationTokenBindDTO(seenFields, token)
    }

    override fun serialize(encoder: O9.d_2, value: NotificationTokenBindDTO) {
        val serialDesc = descriptor
        val output = encoder.c(serialDesc)
        val token = value.token
        (output as y_2).x(serialDesc, 0, token)
        output.b(serialDesc)
    }

    override fun typeParametersSerializers(): Array<L9.a_2<*>> {
        return h0_2.b
    }
}
