/*
 * Room row mapping each unique key to a single engine name.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "analytic_engine")
internal data class AnalyticEnginePersistDTO(
    @PrimaryKey val key: String,
    val engine: String,
)
