/*
 * Room row naming one eligible engine; the name is the primary key, so each name appears once.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "analytic_eligible_engine")
internal data class AnalyticEligibleEnginePersistDTO(
    @PrimaryKey val engine: String,
)
