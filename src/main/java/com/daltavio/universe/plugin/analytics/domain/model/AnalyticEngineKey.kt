/*
 * Rejects blank input at construction; value reads it lowercased, e.g. "Purchase" as "purchase".
 */
package com.daltavio.universe.plugin.analytics.domain.model

data class AnalyticEngineKey(private val _value: String) {
    init {
        require(_value.isNotBlank()) { "Event name cannot be empty" }
    }

    val value: String
        get() = _value.lowercase()
}
