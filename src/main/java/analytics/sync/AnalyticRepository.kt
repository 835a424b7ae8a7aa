/*
 * Saves analytics configuration through two DAOs and reads it back. Each eligible engine name
 * becomes one row. Each keyed engine list becomes one row whose engine column holds the list as
 * JSON, so the two private converters must agree on that list-of-strings format. All database work
 * runs on the injected dispatcher, which is IO by default.
 */
package analytics.sync

import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticConfigPersistDTO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEligibleEnginePersistDTO
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticEnginePersistDTO
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class AnalyticRepository(
    private val db: AnalyticDatabase,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    fun getDispatcher(): CoroutineDispatcher = dispatcher

    /**
     * The returned config is rebuilt from both DAOs' loadAll after the inserts rather than echoing
     * the argument, and a null list in the input inserts nothing.
     */
    suspend fun saveConfig(config: AnalyticConfigPersistDTO): AnalyticConfigPersistDTO = withContext(dispatcher) {
        db.eligibleEngineDao().insertAll(config.eligibleEngines?.map { AnalyticEligibleEnginePersistDTO(it) } ?: emptyList())
        db.engineDao().insertAll(config.engines?.map { it.toPersistDTO() } ?: emptyList())
        withContext(dispatcher) {
            AnalyticConfigPersistDTO(
                eligibleEngines = db.eligibleEngineDao().loadAll().map { it.engine },
                engines = db.engineDao().loadAll().map { it.toConfigEngine() }
            )
        }
    }

    // The engine list is stored as a JSON string array.
    private fun AnalyticEnginePersistDTO.toConfigEngine(): AnalyticConfigPersistDTO.Engine =
        AnalyticConfigPersistDTO.Engine(
            key = key,
            engines = Json.decodeFromString(ListSerializer(String.serializer()), engine)
        )

    /**
     * An engines list of "a" and "b" is stored as the JSON text ["a","b"], which toConfigEngine
     * decodes back into the same list.
     * A missing list is stored as [], which toConfigEngine can read back.
     */
    private fun AnalyticConfigPersistDTO.Engine.toPersistDTO(): AnalyticEnginePersistDTO =
        AnalyticEnginePersistDTO(
            key = key,
            engine = Json.encodeToString(engines.orEmpty())
        )

    /** The saved config, as both DAOs read it. */
    suspend fun loadConfig(): AnalyticConfigPersistDTO = withContext(dispatcher) {
        AnalyticConfigPersistDTO(
            eligibleEngines = db.eligibleEngineDao().loadAll().map { it.engine },
            engines = db.engineDao().loadAll().map { it.toConfigEngine() }
        )
    }

    /**
     * Returns null when no row matches the key.
     */
    suspend fun loadEngine(engineKey: String): AnalyticConfigPersistDTO.Engine? = withContext(dispatcher) {
        db.engineDao().findByKey(engineKey)?.toConfigEngine()
    }

}
