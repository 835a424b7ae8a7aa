/*
 * The home URL that the page hands to the pod controller (showLandeVia); the overlay's home button
 * loads it. bundleOf builds the analytics parameters of the app start and the main screen.
 */
package app

import android.os.Bundle

object AppBundles {
    var url: String = ""

    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
