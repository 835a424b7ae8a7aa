package com.daltavio.universe.presentation.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.universe.sheet.UniverseSheetFragment

/**
 * Configures a bottom sheet once its dialog is shown; [mode] selects which kind of sheet [owner] is.
 */
class BottomSheetShowListener(
    private val dialog: Dialog,
    private val owner: BottomSheetDialogFragment,
    private val mode: Int
) : DialogInterface.OnShowListener {

    /**
     * Every mode expects a UniverseSheetFragment (the payment and login sheets configure their own
     * dialogs). An owner of the wrong type throws ClassCastException.
     */
    override fun onShow(dialogInterface: DialogInterface) {
        when (mode) {
            else -> {
                val sheet = owner as UniverseSheetFragment
                val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)
                // The dismissable flag is the cancelable setting for the dialog and the behavior.
                val cancelable = sheet.dismissable
                dialog.setCancelable(cancelable)
                // If the container is missing, only the dialog's cancelability is applied.
                bottomSheet?.let {
                    val layoutParams = it.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = layoutParams
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    behavior.isDraggable = cancelable
                    behavior.setHideable(cancelable)
                    behavior.skipCollapsed = true
                }
            }
        }
    }
}
