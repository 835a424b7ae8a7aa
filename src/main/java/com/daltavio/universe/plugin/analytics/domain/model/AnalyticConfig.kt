/*
 * Holds the eligible engines together with the per-key engine settings.
 */
package com.daltavio.universe.plugin.analytics.domain.model

data class AnalyticConfig(
    val eligibleEngines: AnalyticEligibleEngines, val engines: List<AnalyticEngineConfig>
)
