/*
 * Converts Status to and from two string elements: code at index 0 and message at index 1. Both
 * elements use the same string serializer. Deserialize loops over element indexes until it gets
 * -1, keeps each string, and sets bit 1 for code and bit 2 for message. The Status decoding
 * constructor then requires both bits. Serialize always writes both strings in index order.
 */
package notification.dto

import L9.m_2

import P9.H_2
import P9.h0_2
import P9.j0_2
import P9.v0_2

import R9.y_2

object StatusSerializer : H_2<Status> {
    override val descriptor: N9.g_2

    init {
        val pluginDescriptor =
            j0_2("com.daltavio.universe.notificationshared.data.infrastructure.model.BaseRemoteDTO.Status", this, 2)
        pluginDescriptor.j("code", false)
        pluginDescriptor.j("message", false)
        this.descriptor = pluginDescriptor
    }

    override fun childSerializers(): Array<L9.a_2<*>> {
        val stringSerializer = v0_2.a
        // The order of this array must match the element names listed in init: code first, then
        // message.
        val serializers = arrayOf<L9.a_2<*>>(stringSerializer, stringSerializer)
        return serializers
    }

    override fun deserialize(decoder: O9.c_2): Status {
        val serialDesc = descriptor
        val output = decoder.c(serialDesc)
        var code: String? = null
        var message: String? = null
        var reading = true
        var seenFields = 0
        while (reading) {
            val index = output.l(serialDesc)
            if (index == -1) {
                reading = false
            } else if (index != 0) {
                if (index != 1) {
                    // Any index other than 0 or 1 aborts decoding with m_2 carrying that index.
                    throw m_2(index)
                }

                message = output.o(serialDesc, 1)
                // Example: a payload that holds only message leaves the mask at 2, and 2 and 3 is
                // not 3, so Status rejects it.
                seenFields = seenFields or 2
            } else {
                code = output.o(serialDesc, 0)
                seenFields = seenFields or 1
            }
        }
        output.b(serialDesc)
        return Status(seenFields, code, message)
    }

    override fun serialize(encoder: O9.d_2, value: Status) {
        val serialDesc = descriptor
        val output = encoder.c(serialDesc)
        val code = value.code
        // The cast throws ClassCastException when the encoder output is not a y_2.
        val jsonOutput = output as y_2
        jsonOutput.x(serialDesc, 0, code)
        jsonOutput.x(serialDesc, 1, value.message)
        output.b(serialDesc)
    }

    override fun typeParametersSerializers(): Array<L9.a_2<*>> {
        return h0_2.b
    }
}
