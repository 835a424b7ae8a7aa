/*
 * Declares the Room database holding two tables, engine rows keyed by a string and eligible engine
 * names, and hands out one DAO per table.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO

@Database(
    entities = [
        AnalyticEnginePersistDTO::class,
        AnalyticEligibleEnginePersistDTO::class
    ],
    version = 1,
    exportSchema = false,
)

internal abstract class AnalyticDatabase: RoomDatabase() {

    abstract fun engineDao(): AnalyticEngineDAO
    abstract fun eligibleEngineDao(): AnalyticEligibleEngineDAO

    companion object {
        /**
         * Null until the provider builds the database; volatile so a write on one thread is seen
         * by others.
         */
        @Volatile
        internal var instance: AnalyticDatabase? = null
    }
}
