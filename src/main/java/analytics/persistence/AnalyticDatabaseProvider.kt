/*
 * Hands out one shared Room database for analytics, built from the application context and kept in
 * a static field on the database class.
 */
package analytics.persistence

import androidx.room.Room
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase
import android.content.Context

internal class AnalyticDatabaseProvider {
    fun getDatabase(context: Context): AnalyticDatabase {
        val existing = AnalyticDatabase.instance
        // Fast path: once a database has been stored, it is returned without locking.
        if (existing != null) return existing
        // One lock for every provider object, and a second look inside it, so only one database is built.
        synchronized(AnalyticDatabase::class) {
            AnalyticDatabase.instance?.let { return it }
            val database = Room.databaseBuilder(
                context.applicationContext,
                AnalyticDatabase::class.java,
                "analytic_database.db"
            ).build()
            AnalyticDatabase.instance = database
            return database
        }
    }
}
