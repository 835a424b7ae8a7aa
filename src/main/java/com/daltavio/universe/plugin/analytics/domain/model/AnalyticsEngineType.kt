/*
 * Engine identifiers with their string form; fromRaw matches case-insensitively, so "AppsFlyer"
 * gives APPSFLYER, and any unrecognized string falls back to FIREBASE.
 */
package com.daltavio.universe.plugin.analytics.domain.model

enum class AnalyticsEngineType(val value: String) {
    FIREBASE("firebase"),
    APPSFLYER("appsflyer");

    companion object {
        fun fromRaw(value: String): AnalyticsEngineType {
            return when (value.lowercase()) {
                "firebase" -> FIREBASE
                "appsflyer" -> APPSFLYER
                else -> FIREBASE
            }
        }
    }
}
