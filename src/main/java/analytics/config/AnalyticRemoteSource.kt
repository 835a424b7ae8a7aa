/*
 * The remote side of the analytics config: the JSON that Firebase Remote Config holds under
 * "analytics_config", fetched and activated on its own dispatcher.
 */
package analytics.config

import com.daltavio.universe.plugin.analytics.data.model.AnalyticConfigRemoteResponse
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.json.Json

class AnalyticRemoteSource(
    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    fun getDispatcher(): CoroutineDispatcher = dispatcher

    /** Throws when the fetch fails or the value is no analytics config. */
    suspend fun fetchRemoteConfig(): AnalyticConfigRemoteResponse {
        remoteConfig.fetchAndActivate().await()
        return Json.decodeFromString(AnalyticConfigRemoteResponse.serializer(), remoteConfig.getString("analytics_config"))
    }
}
