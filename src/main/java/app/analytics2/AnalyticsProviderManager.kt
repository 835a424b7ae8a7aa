/*
 * The analytics providers chosen once at the app's start from the remote config's eligible engines.
 */
package app.analytics2

object AnalyticsProviderManager {
    @Volatile
    var isInitialized: Boolean = false

    @Volatile
    var providers: List<AnalyticsProvider> = emptyList()
}
