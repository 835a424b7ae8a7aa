/*
 * Holds a remote analytics config decoded with kotlinx.serialization: eligible engine names plus
 * keyed engine groups, with each list null when the JSON omits it.
 */
package com.daltavio.universe.plugin.analytics.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnalyticConfigRemoteResponse(
    @SerialName("eligibleEngines") val eligibleEngines: List<String>? = null,
    @SerialName("engines") val engines: List<Engine>? = null,
) {
    /**
     * Key has no default, so decoding an entry without it fails.
     */
    @Serializable
    data class Engine(
        @SerialName("key") val key: String,
        @SerialName("engines") val engines: List<String>? = null
    )
}
