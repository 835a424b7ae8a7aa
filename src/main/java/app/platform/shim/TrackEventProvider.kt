/*
 * The WebViewProvider that the main screen hands to UniverseLoader.load (PlatformAdapter kind 7):
 * an event that the page tracks through the Common plugin is logged to Firebase Analytics under
 * its key, with its value as "description"; "adjust" keys are left to Adjust.
 */
package app.platform.shim

import analytics.AnalyticsLogger
import androidx.core.os.bundleOf
import com.daltavio.universe.interfaces.WebViewProvider

class TrackEventProvider : WebViewProvider {

    override fun trackEvent(key: String, value: String) {
        if (!key.equals("adjust", true)) {
            val bundle = bundleOf("description" to value)
            AnalyticsLogger.getInstance().logEvent(key, bundle)
        }
    }
}
