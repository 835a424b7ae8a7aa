/*
 * What the Analytics plugin tracks events with: the use case that reads an event's engines, and
 * the scope its tracking coroutines run in, cancelled when the plugin is destroyed.
 */
package analytics

import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AnalyticsController(
    private val getAnalyticEventNameConfigUseCase: suspend (AnalyticEngineKey) -> AnalyticEngineConfig?
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun getAnalyticEngineConfigUseCase(key: AnalyticEngineKey): AnalyticEngineConfig? =
        getAnalyticEventNameConfigUseCase(key)
}
