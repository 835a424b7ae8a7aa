/*
 * Room's open hook for the analytics database: it creates the two tables at schema version 1,
 * checks their shape when the database opens, and can drop them. Room calls createAllTables on a
 * fresh file, onValidateSchema to compare the live tables with the expected ones, and onPreMigrate
 * and onPostMigrate around migrations. onOpen attaches the invalidation tracker to the opened
 * connection.
 */
package analytics.persistence

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase_Impl

internal class AnalyticDatabaseOpenDelegate(
    private val database: AnalyticDatabase_Impl
) : RoomOpenDelegate(1, "8df7e9a89db0c02aeea01d1ad657383c", "e3f601b197d001188f21d73a57b33b57") {

    override fun createAllTables(connection: SQLiteConnection) {
        // analytic_engine maps a unique key to an engine string, and both columns are required.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `analytic_engine` (`key` TEXT NOT NULL, `engine` TEXT NOT NULL, PRIMARY KEY(`key`))"
        )
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `analytic_eligible_engine` (`engine` TEXT NOT NULL, PRIMARY KEY(`engine`))"
        )
        // The master table keeps the identity hash that Room compares at open time to detect a
        // schema that no longer matches this delegate. INSERT OR REPLACE with a fixed id keeps it
        // to a single row.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        )
        connection.execSQL(
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8df7e9a89db0c02aeea01d1ad657383c')"
        )
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        // Must run on open so that observers of table changes on this database get notified.
        database.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears any full-text-search sync triggers before a migration runs.
        dropFtsSyncTriggers(connection)
    }

    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are name, SQL type, not-null, primary-key position, default value and
        // origin. key has position 1, which makes it the sole primary key, while engine's 0 means
        // it is not part of the key.
        val fieldsAnalyticEngine = linkedMapOf<String, TableInfo.Column>(
            "key" to TableInfo.Column("key", "TEXT", true, 1, null, 1),
            "engine" to TableInfo.Column(
                "engine",
                "TEXT",
                true,
                0,
                null,
                1
            )
        )

        val foreignKeysAnalyticEngine = linkedSetOf<TableInfo.ForeignKey>()
        val indicesAnalyticEngine = linkedSetOf<TableInfo.Index>()
        val expectedAnalyticEngine = TableInfo(
            "analytic_engine",
            fieldsAnalyticEngine,
            foreignKeysAnalyticEngine,
            indicesAnalyticEngine
        )

        // Reads the live table's columns, foreign keys and indices. Any difference, such as a
        // nullable engine column, fails validation with a message that shows both shapes.
        val existingAnalyticEngine =
            TableInfo.read(connection, "analytic_engine")
        if (!expectedAnalyticEngine.equals(existingAnalyticEngine)) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "analytic_engine(com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO).\n" + " Expected:\n" + expectedAnalyticEngine + "\n" + " Found:\n" + existingAnalyticEngine
            )
        }

        val fieldsAnalyticEligibleEngine = linkedMapOf<String, TableInfo.Column>(
            "engine" to TableInfo.Column(
                "engine",
                "TEXT",
                true,
                1,
                null,
                1
            )
        )

        val foreignKeysAnalyticEligibleEngine = linkedSetOf<TableInfo.ForeignKey>()
        val indicesAnalyticEligibleEngine = linkedSetOf<TableInfo.Index>()
        val expectedAnalyticEligibleEngine = TableInfo(
            "analytic_eligible_engine",
            fieldsAnalyticEligibleEngine,
            foreignKeysAnalyticEligibleEngine,
            indicesAnalyticEligibleEngine
        )

        val existingAnalyticEligibleEngine =
            TableInfo.read(connection, "analytic_eligible_engine")
        if (!expectedAnalyticEligibleEngine.equals(existingAnalyticEligibleEngine)) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "analytic_eligible_engine(com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO).\n" + " Expected:\n" + expectedAnalyticEligibleEngine + "\n" + " Found:\n" + existingAnalyticEligibleEngine
            )
        }

        // Reached only when both tables match. The first mismatch returns early, so the second
        // table is not checked after a failure.
        return RoomOpenDelegate.ValidationResult(true, null)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the two entity tables; room_master_table is not dropped here.
        connection.execSQL("DROP TABLE IF EXISTS `analytic_engine`")
        connection.execSQL("DROP TABLE IF EXISTS `analytic_eligible_engine`")
    }
}
