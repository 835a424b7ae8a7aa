/*
 * Supplies analytics configuration, preferring a fresh remote fetch that is saved locally and
 * falling back to the last saved copy when any step fails. Each source supplies its own
 * dispatcher, so remote and local work run on the contexts those sources choose. Per-engine
 * lookups read local storage only.
 */
package analytics.config

import android.util.Log

import app.analytics.mapper.toAnalyticConfig
import app.analytics.mapper.toEngineConfig
import app.analytics.mapper.toPersistDto

import analytics.sync.AnalyticRepository

import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEligibleEngines
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType

import kotlinx.coroutines.withContext

internal class AnalyticConfigRepository(
    private val remoteSource: AnalyticRemoteSource,
    private val localSource: AnalyticRepository
) {
    suspend fun fetchConfig(): AnalyticConfig {
        return try {
            val remoteAnalyticConfig = withContext(remoteSource.getDispatcher()) {
                remoteSource.fetchRemoteConfig()
            }
            // The config is saved before it is mapped, so a failed save or mapping also drops into
            // the fallback even though remote data arrived.
            val persistDto = remoteAnalyticConfig.toPersistDto()
            withContext(localSource.getDispatcher()) {
                localSource.saveConfig(
                    persistDto
                )
            }
            remoteAnalyticConfig.toAnalyticConfig()
        } catch (e: Exception) {
            // Any exception from fetching, saving or mapping ends up here, and the saved
            // configuration is loaded in its place.
            Log.e("UniverseAnalytics", "AnalyticConfigRepositoryImpl fetch: ${e.message}")
            val savedConfig = withContext(localSource.getDispatcher()) {
                localSource.loadConfig()
            }
            // A missing engine list becomes an empty config list, and engines the mapper cannot
            // convert are dropped. Eligible engines stay null when none were saved.
            AnalyticConfig(
                eligibleEngines = AnalyticEligibleEngines(savedConfig.eligibleEngines?.map { AnalyticsEngineType.fromRaw(it) }),
                engines = savedConfig.engines?.map {
                    it.toEngineConfig()
                }?.filterNotNull() ?: emptyList()
            )
        }
    }

    /**
     * Returns null when nothing is stored under the key's value; errors are logged and then
     * rethrown.
     */
    suspend fun fetchEngineConfig(key: AnalyticEngineKey): AnalyticEngineConfig? {
        return try {
            withContext(localSource.getDispatcher()) {
                localSource.loadEngine(key.value)
            }?.toEngineConfig()
        } catch (e: Exception) {
            Log.e("UniverseAnalytics", "AnalyticConfigRepositoryImpl fetchEventNameConfig: ${e.message}")
            throw e
        }
    }
}
