/*
 * Wraps a possibly null engine list; reading values turns a null or empty list into a
 * FIREBASE-only list.
 */
package com.daltavio.universe.plugin.analytics.domain.model

data class AnalyticEligibleEngines(private val _values: List<AnalyticsEngineType>?) {
    val values: List<AnalyticsEngineType>
        get() = if (_values.isNullOrEmpty()) {
            listOf(AnalyticsEngineType.FIREBASE)
        } else {
            _values
        }

}
