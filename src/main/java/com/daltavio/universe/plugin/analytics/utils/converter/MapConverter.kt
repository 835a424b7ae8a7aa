/*
 * Logs a map at info level as JSON indented by four spaces, after the prefix.
 */
package com.daltavio.universe.plugin.analytics.utils.converter

import android.util.Log

import org.json.JSONObject

fun Map<String, Any?>.print(prefix: String = "") {
        Log.i("UniverseAnalytics", "$prefix To JSON print: \n${JSONObject(this).toString(4)}")
}
