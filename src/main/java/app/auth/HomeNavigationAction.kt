/*
 * Zero-argument action with two behaviours. Variant 0 only clears the activity's pending flag. Any
 * other variant, used by the home button in EvroLorContent, notifies the first
 * PodControllerPlugin with home and then asks the view model to load the home URL.
 */
package app.auth

import ui.events.OnLoadUrl
import com.daltavio.universe.plugin.podcontroller.PodControllerPlugin
import com.daltavio.universe.utils.UniverseGlobal
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import app.AppBundles

class HomeNavigationAction(
    val activity: EvroLorActivity,
    val variant: Int,
) : () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> activity.backPressedOnce = false
            else -> {
                // Yields null when plugins is null or holds no PodControllerPlugin, and the
                // notification is then skipped.
                val plugin = UniverseGlobal.plugins
                    ?.firstOrNull { it is PodControllerPlugin } as? PodControllerPlugin
                plugin?.onActionPodController("home")
                activity.viewModel.handleAction(OnLoadUrl(AppBundles.url, false))
            }
        }
    }
}
