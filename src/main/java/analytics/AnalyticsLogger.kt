/*
 * Logs the app's own events (app_open, api_hit, app_interaction ...) to Firebase Analytics, in the
 * default Firebase app's context.
 */
package analytics

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger private constructor(private val firebaseAnalytics: FirebaseAnalytics) {

    fun logEvent(name: String, params: Bundle) {
        firebaseAnalytics.logEvent(name, params)
    }

    companion object {
        @Volatile
        private var instance: AnalyticsLogger? = null

        @JvmStatic
        fun getInstance(): AnalyticsLogger = instance ?: synchronized(this) {
            instance ?: AnalyticsLogger(FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext))
                .also { instance = it }
        }
    }
}
