/*
 * Logs a Bundle as indented JSON: nested Bundles, including those inside ArrayLists, become maps
 * first so Map.print can render them.
 */
package com.daltavio.universe.plugin.analytics.utils.converter

import android.os.Bundle

fun Bundle.print(prefix: String = "") {
    this.toMap().print(prefix)
}

@Suppress("DEPRECATION")
private fun Bundle.toMap(): Map<String, Any?> =
    keySet().associateWith { key ->
        when (val value = get(key)) {
            is Bundle -> value.toMap()
            is ArrayList<*> -> value.map { if (it is Bundle) it.toMap() else it }
            else -> value
        }
    }
