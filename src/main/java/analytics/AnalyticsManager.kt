/*
 * The analytics set-up that the app's start runs once: its status, the lock it runs under, the
 * scope the providers' start runs in, and the Analytics plugin that the main screen registers
 * with the container.
 */
package analytics

import analyticsstate.InitStatus
import com.daltavio.universe.plugin.analytics.AnalyticsPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AnalyticsManager {
    @Volatile
    var status: InitStatus = InitStatus.NOT_INITIATED

    val lock = Any()

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var plugin: AnalyticsPlugin? = null
}
