/*
 * Serializable config shape listing eligible engine names and, per key, its engine names; every
 * list may be absent.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.model

@kotlinx.serialization.Serializable
data class AnalyticConfigPersistDTO(
    val eligibleEngines: List<String>? = null,
    val engines: List<Engine>? = null
) {
    @kotlinx.serialization.Serializable
    data class Engine(val key: String, val engines: List<String>? = null)
}
