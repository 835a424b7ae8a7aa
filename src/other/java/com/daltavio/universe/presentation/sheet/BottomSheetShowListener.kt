package com.daltavio.universe.presentation.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.ViewGroup
import android.widget.FrameLayout
import bottomsheet.SheetFragment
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
     * Mode 0 hands off to UniverseBottomSheet, mode 1 expects a SheetFragment owner, and any other
     * value expects a UniverseSheetFragment. An owner of the wrong type throws ClassCastException.
     */
    override fun onShow(dialogInterface: DialogInterface) {
        when (mode) {
            0 -> UniverseBottomSheet.onDialogShow(dialog, owner as UniverseBottomSheet, dialogInterface)
            1 -> {
                val sheet = owner as SheetFragment
                val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)

                // Cancelability is set before the null check, so the dialog gets it even when no
                // sheet container is found.
                dialog.setCancelable(sheet.sheetState().cancelable)

                // Without the design_bottom_sheet container, layout and behavior are left
                // untouched.
                if (bottomSheet == null) return

                if (sheet.fullScreen.value) {
                    val layoutParams = bottomSheet.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = layoutParams
                    sheet.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    // Tint, tint mode and color are all cleared, so the container paints nothing
                    // behind the content.
                    bottomSheet.backgroundTintMode = PorterDuff.Mode.CLEAR
                    bottomSheet.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT)
                    val layoutParams = bottomSheet.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = layoutParams
                    // The window here is full width but only as tall as its content.
                    sheet.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                val behavior = BottomSheetBehavior.from(bottomSheet)

                if (sheet.fullScreen.value) {
                    // The height comes from the system display metrics, meaning the whole device
                    // screen rather than the activity's area.
                    behavior.G(Resources.getSystem().displayMetrics.heightPixels)
                    behavior.H(BottomSheetBehavior.STATE_EXPANDED)
                    behavior.J = true
                }
                // Both settings follow the same cancelable flag as the dialog.
                behavior.K = sheet.sheetState().cancelable
                behavior.F(sheet.sheetState().cancelable)
            }

            else -> {
                val sheet = owner as UniverseSheetFragment
                val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<FrameLayout?>(R.id.design_bottom_sheet)
                // The shown flag is reused as the cancelable setting for the dialog and the
                // behavior.
                val cancelable = sheet.shown
                dialog.setCancelable(cancelable)
                // If the container is missing, only the dialog's cancelability is applied.
                bottomSheet?.let {
                    val layoutParams = it.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = layoutParams
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.G(Resources.getSystem().displayMetrics.heightPixels)
                    behavior.H(BottomSheetBehavior.STATE_EXPANDED)
                    behavior.K = cancelable
                    behavior.F(cancelable)
                    behavior.J = true
                }
            }
        }
    }
}
