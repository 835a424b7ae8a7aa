/*
 * Binds analytics entities to Room insert statements, picking the table and columns by the id
 * given at construction.
 */
package analytics.persistence

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO

/** Insert adapter for eligible engines when [id] is 0, otherwise for engines. */
class AnalyticEntityInsertAdapter(val id: Int) : EntityInsertAdapter<Any>() {

    override fun bind(statement: SQLiteStatement, entity: Any) {
        when (id) {
            0 -> {
                entity as AnalyticEligibleEnginePersistDTO
                // Bind indices are 1-based and follow the placeholder order in createQuery.
                statement.bindText(1, entity.engine)
            }

            else -> {
                entity as AnalyticEnginePersistDTO
                statement.bindText(1, entity.key)
                statement.bindText(2, entity.engine)
            }
        }
    }

    override fun createQuery(): String {
        return when (id) {
            // OR REPLACE means that inserting a row whose primary key already exists overwrites
            // that row. For example, a second ("k", "b") replaces ("k", "a") instead of failing.
            0 -> "INSERT OR REPLACE INTO `analytic_eligible_engine` (`engine`) VALUES (?)"
            else -> "INSERT OR REPLACE INTO `analytic_engine` (`key`,`engine`) VALUES (?,?)"
        }
    }
}
