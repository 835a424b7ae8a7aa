/*
 * Converts BaseRemoteDTO to and from an encoded form with one element, "status", and hands that
 * element to StatusSerializer in both directions. Deserialize records which element indexes
 * arrived in a bit mask. It then passes the mask to the BaseRemoteDTO decoding constructor, which
 * rejects input that has no status. Both directions use the descriptor built in init.
 */
package notification.dto

import L9.m_2

import P9.H_2
import P9.h0_2
import P9.j0_2

import R9.y_2

object BaseRemoteDTOSerializer : H_2<BaseRemoteDTO> {
    override val descriptor: N9.g_2

    init {
        val pluginDescriptor = j0_2("com.daltavio.universe.notificationshared.data.infrastructure.model.BaseRemoteDTO", this, 1)
        pluginDescriptor.j("status", false)
        this.descriptor = pluginDescriptor
    }

    override fun childSerializers(): Array<L9.a_2<*>> {
        return arrayOf<L9.a_2<*>>(StatusSerializer)
    }

    override fun deserialize(decoder: O9.c_2): BaseRemoteDTO {
        val serialDesc = descriptor
        val output = decoder.c(serialDesc)
        var status: Status? = null
        var reading = true
        var seenFields = 0
        while (reading) {
            val index = output.l(serialDesc)
            // Index -1 ends the loop. Index 0 is the only valid element, and any other index
            // throws m_2 carrying that index.
            if (index == -1) {
                reading = false
            } else {
                if (index != 0) {
                    throw m_2(index)
                }
                status = output.v(serialDesc, 0, StatusSerializer, status)
                // Bit 1 marks status as read. A payload without status leaves the mask at 0, so
                // the constructor takes its failure path.
                seenFields = seenFields or 1
            }
        }
        output.b(serialDesc)
        return BaseRemoteDTO(seenFields, status)
    }

    override fun serialize(encoder: O9.d_2, value: BaseRemoteDTO) {
        val serialDesc = descriptor
        val output = encoder.c(serialDesc)
        val status = value.status
        (output as y_2).w(serialDesc, 0, StatusSerializer, status)
        output.b(serialDesc)
    }

    override fun typeParametersSerializers(): Array<L9.a_2<*>> {
        return h0_2.b
    }
}
