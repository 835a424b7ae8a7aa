/*
 * Picks which analytics providers the app registers from the engines the remote config marks
 * eligible, then stores that list once in the shared provider manager.
 */
package app.analytics

import android.app.Application
import android.util.Log
import app.analytics2.AppsFlyerAnalyticsProvider
import app.analytics2.FirebaseAnalyticsProvider
import app.analytics2.AnalyticsProviderManager
import app.remoteconfig.RemoteConfig
import app.remoteconfig.model.RemoteConfigState
import com.appsflyer.AppsFlyerLib
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType

/**
 * Reads the eligible analytics engines from the remote config and registers the providers.
 *
 * - If "appsflyer" is eligible → FirebaseAnalyticsProvider + AppsFlyerAnalyticsProvider
 * - Otherwise → stops AppsFlyer, only FirebaseAnalyticsProvider
 *
 * Falls back to Firebase only when the remote config cannot be read.
 */
internal suspend fun initAnalyticsProviders(application: Application, apiKey : String) {
    val analyticsEngineTypes = try {
        // check throws IllegalStateException while the config is not ready, and the catch below
        // turns that into the Firebase-only fallback.
        check(RemoteConfig.state == RemoteConfigState.INITIATED) {
            "RemoteConfig not initialized or still processing"
        }
        val analyticConfig: AnalyticConfig = RemoteConfig.getAnalyticConfigUseCase()
        // valueOf throws for any engine name with no matching enum constant, so one unknown engine
        // sends the whole list to the fallback.
        analyticConfig.eligibleEngines.values.distinct().map { engine ->
            AnalyticsEngineType.valueOf(engine.name)
        }
    } catch (e: Exception) {
        Log.e("UniverseAnalytics", "initAnalyticsProvider: ${e.message}")
        listOf(AnalyticsEngineType.FIREBASE)
    }

    val analyticsProviders = if (analyticsEngineTypes.contains(AnalyticsEngineType.APPSFLYER)) {
        listOf(
            FirebaseAnalyticsProvider(),
            AppsFlyerAnalyticsProvider(application, apiKey)
        )
    } else {
        // AppsFlyer is stopped only on this branch, so it stays active whenever it is eligible.
        AppsFlyerLib.getInstance().stop(true, application)
        listOf(FirebaseAnalyticsProvider())
    }

    // Providers are registered only once; later calls keep the first set.
    synchronized(AnalyticsProviderManager) {
        if (!AnalyticsProviderManager.isInitialized) {
            AnalyticsProviderManager.providers = analyticsProviders
            AnalyticsProviderManager.isInitialized = true
        }
    }
}
