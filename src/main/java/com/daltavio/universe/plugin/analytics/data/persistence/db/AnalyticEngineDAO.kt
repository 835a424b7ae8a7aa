/*
 * Suspending access to the engine table: look up one row by key, wipe all rows, or insert in bulk.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO

@Dao
internal interface AnalyticEngineDAO {

    /**
     * Returns null when no row has this key; the column name is backticked because KEY is an SQL
     * keyword.
     */
    @Query("SELECT * FROM analytic_engine WHERE `key` = :key")
    suspend fun findByKey(key: String): AnalyticEnginePersistDTO?

    @Query("SELECT * FROM analytic_engine")
    suspend fun loadAll(): List<AnalyticEnginePersistDTO>

    @Query("DELETE FROM analytic_engine")
    suspend fun deleteAll()

    /**
     * A row with an existing key is replaced, so the last duplicate in the list wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<AnalyticEnginePersistDTO>)
}
