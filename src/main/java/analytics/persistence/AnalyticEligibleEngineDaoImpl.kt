/*
 * Room DAO for the eligible-engine table. Bulk insert runs as one blocking write transaction
 * through the shared insert adapter, and loading returns every row as a list.
 */
package analytics.persistence

import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticEligibleEngineDAO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO

internal class AnalyticEligibleEngineDaoImpl(
    private val database: RoomDatabase,
) : AnalyticEligibleEngineDAO {

    /**
     * Id 0 selects the analytic_eligible_engine table and its single engine column.
     */
    private val insertAdapter =
        AnalyticEntityInsertAdapter(0)

    override fun insertAll(entities: List<AnalyticEligibleEnginePersistDTO>) {
        // Blocks the calling thread, and the whole list is inserted in one transaction, so a
        // failure partway leaves none of it written.
        performBlocking(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) { con ->
            insertAdapter.insert(con, entities)
        }
    }

    override fun loadAll(): List<AnalyticEligibleEnginePersistDTO> {
        return performBlocking(
            db = database,
            isReadOnly = true,
            inTransaction = false,
            block = { con ->
                val sql = "SELECT * FROM analytic_eligible_engine"
                val statement = con.prepare(sql)
                try {
                    buildList {
                        // Each step moves to the next row until none remain, so an empty table
                        // yields an empty list; column 0 is engine, the table's only column.
                        while (statement.step()) {
                            add(
                                AnalyticEligibleEnginePersistDTO(
                                    engine = statement.getText(0)
                                )
                            )
                        }
                    }
                } finally {
                    // Closing in finally frees the prepared statement even when reading a row
                    // throws.
                    statement.close()
                }
            }
        )

    }
}
