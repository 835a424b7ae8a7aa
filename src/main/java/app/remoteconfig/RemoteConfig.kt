/*
 * The app's remote config: the analytics config use cases over the remote source and the Room
 * cache "analytic_database.db". The app's start calls initialize, which builds them and marks the
 * config INITIATED; the Analytics plugin and the providers' start read them only then.
 */
package app.remoteconfig

import analytics.config.AnalyticConfigRepository
import analytics.config.AnalyticRemoteSource
import analytics.persistence.AnalyticDatabaseProvider
import analytics.sync.AnalyticRepository
import android.content.Context
import app.remoteconfig.model.RemoteConfigState
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey

object RemoteConfig {
    @Volatile
    var state: RemoteConfigState = RemoteConfigState.NOT_INITIATED

    /** Fetches the analytics config, saving it in Room, or reads the saved copy when that fails. */
    lateinit var getAnalyticConfigUseCase: suspend () -> AnalyticConfig

    /** Reads the engines saved for one event name. */
    lateinit var getAnalyticEventNameConfigUseCase: suspend (AnalyticEngineKey) -> AnalyticEngineConfig?

    @JvmStatic
    fun initialize(context: Context) {
        synchronized(this) {
            if (state == RemoteConfigState.INITIATED) return
            state = RemoteConfigState.PROCESS
            val database = AnalyticDatabaseProvider().getDatabase(context)
            val repository = AnalyticConfigRepository(AnalyticRemoteSource(), AnalyticRepository(database))
            getAnalyticConfigUseCase = repository::fetchConfig
            getAnalyticEventNameConfigUseCase = repository::fetchEngineConfig
            state = RemoteConfigState.INITIATED
        }
    }
}
