/*
 * Room DAO for analytic_engine with suspending calls. insertAll writes a list in one transaction
 * with replace-on-conflict, findByKey looks up one row by its primary key, and loadAll reads every
 * row.
 */
package analytics.persistence

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticEngineDAO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO

internal class AnalyticEngineDaoImpl(private val database: RoomDatabase) :
    AnalyticEngineDAO {

    /**
     * Id 1 selects analytic_engine with its key and engine columns.
     */
    private val insertAdapter = AnalyticEntityInsertAdapter(1)

    override suspend fun insertAll(
        engines: List<AnalyticEnginePersistDTO>
    ) {
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
            block =  { con ->
                insertAdapter.insert(
                    con,
                    engines
                )
            }
        )
    }

    override suspend fun findByKey(
        key: String
    ): AnalyticEnginePersistDTO? {
        // Runs read-only and outside a transaction; the key is bound as text at position 1, the
        // statement's only placeholder.
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false,
            block = { con ->
                val sql = "SELECT * FROM analytic_engine WHERE `key` = ?"

                val statement = con.prepare(sql)
                try {

                    statement.bindText(1, key)
                    // Columns are found by name, so this lookup does not depend on column order
                    // and throws if a column is missing.
                    val keyIndex = getColumnIndexOrThrow(statement, "key")
                    val engineIndex = getColumnIndexOrThrow(statement, "engine")
                    // A single step is enough because key is the primary key, so at most one row
                    // matches; no match returns null.
                    if (statement.step()) {
                        AnalyticEnginePersistDTO(
                            key = statement.getText(keyIndex),
                            engine = statement.getText(engineIndex)
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
            }
        )
    }

    override suspend fun deleteAll() {
        performSuspending(db = database, isReadOnly = false, inTransaction = true) { con ->
            val statement = con.prepare("DELETE FROM analytic_engine")
            try {
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    override suspend fun loadAll(): List<AnalyticEnginePersistDTO> {
       return performSuspending(
           db = database,
           isReadOnly = true,
           inTransaction = false,
           block = { con ->
               val sql = "SELECT * FROM analytic_engine"
               val statement = con.prepare(sql)
               try {
                  // Unlike findByKey, this reads columns by position and relies on SELECT *
                  // returning key and then engine, the order in which the table was created.
                  buildList {
                      while (statement.step()) {
                          add(
                              AnalyticEnginePersistDTO(
                                  key = statement.getText(0),
                                  engine = statement.getText(1)
                              )
                          )
                      }
                  }
               } finally {
                   // Closing in finally releases the statement even when building the list throws.
                   statement.close()
               }
           }
       )
    }
}
