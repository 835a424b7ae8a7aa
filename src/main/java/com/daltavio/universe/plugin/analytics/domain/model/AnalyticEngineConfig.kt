/*
 * Pairs a key with the engines that apply to it.
 */
package com.daltavio.universe.plugin.analytics.domain.model

data class AnalyticEngineConfig(
    val key: AnalyticEngineKey, val engine: AnalyticEligibleEngines
)
