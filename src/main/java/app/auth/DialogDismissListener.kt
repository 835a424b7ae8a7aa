/*
 * Reports the closing of the activity's dialogs: on dismiss it logs an app_interaction analytics
 * event naming which dialog closed, then tells the activity's view model through onAction that the
 * dialog is gone. variant picks the dialog family and isError refines the wording.
 */
package app.auth

import ui.events.EvroLorAction
import ui.events.EvroLorUpdateAction
import analytics.AnalyticsLogger
import app.AppBundles
import android.content.DialogInterface
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class DialogDismissListener(
    val activity: EvroLorActivity,
    val isError: Boolean,
    val variant: Int,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        // Only 0 selects the error dialogs; any other variant is treated as the update dialog.
        when (variant) {
            0 -> {
                val description = if (isError) {
                    "Error Connection Dialog Closed"
                } else {
                    "Error API Dialog Closed"
                }
                val bundle = AppBundles.bundleOf("description" to description)
                AnalyticsLogger.getInstance().logEvent("app_interaction", bundle)
                activity.viewModel.handleAction(EvroLorAction(false))
            }
            else -> {
                // Here isError means a forced update: true gives type force, false gives optional.
                val bundle = AppBundles.bundleOf(
                    "description" to "Update dialog closed",
                    "type" to if (isError) "force" else "optional",
                )
                AnalyticsLogger.getInstance().logEvent("app_interaction", bundle)
                activity.viewModel.handleAction(EvroLorUpdateAction(false))
            }
        }
    }
}
