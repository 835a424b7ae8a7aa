/*
 * Reads and writes the eligible engine table through plain blocking calls, not suspending ones.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO

@Dao
internal interface AnalyticEligibleEngineDAO {

    /**
     * Returns an empty list when the table has no rows.
     */
    @Query("SELECT * FROM analytic_eligible_engine")
    fun loadAll(): List<AnalyticEligibleEnginePersistDTO>

    /**
     * A name already stored replaces its row, so duplicates in the list leave one row each.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<AnalyticEligibleEnginePersistDTO>)
}
