/*
 * Configures a bottom sheet dialog when it is shown, picking a layout by kind: 0 for a
 * UniverseSheetFragment (the login sheet, its only caller; the other sheets use
 * com.daltavio.universe.presentation.sheet.BottomSheetShowListener). It sets cancelability from the owner's
 * dismissible flag, resizes the sheet's FrameLayout and the dialog window, then adjusts the
 * sheet's BottomSheetBehavior. The kind must match the real types of the owner and dialog, or the
 * casts throw ClassCastException.
 */
package app.universe

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetShowListener(
    private val dialog: Dialog,
    private val owner: BottomSheetDialogFragment,
    private val kind: Int,
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface?) {
        when (kind) {
            0 -> {
                val dlg = dialog as BottomSheetDialog
                val frag = owner as UniverseSheetFragment

                // The view is looked up on the listener's argument rather than the stored dialog,
                // and a null argument fails the cast.
                val bottomSheet =
                    (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

                dlg.setCancelable(frag.getState().isDismissible)

                // If the sheet view is not found, only the cancelable flag takes effect.
                if (bottomSheet != null) {
                    // fullScreen is a lazy whose value must be a Boolean or the cast throws, and
                    // the second read further down returns the same cached value.
                    val isFullScreen = frag.fullScreen.value as Boolean
                    if (isFullScreen) {
                        // A sheet with no layout params throws here instead of being skipped.
                        val params = bottomSheet.layoutParams
                            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                        // Both the sheet and its window fill the screen in each direction.
                        params.height = MATCH_PARENT
                        params.width  = MATCH_PARENT
                        bottomSheet.layoutParams = params
                        frag.dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                    } else {
                        // Clearing the tint and setting color 0, fully transparent, removes the
                        // container's own background so only the sheet content is drawn.
                        bottomSheet.setBackgroundTintMode(PorterDuff.Mode.CLEAR)
                        bottomSheet.setBackgroundTintList(ColorStateList.valueOf(0))
                        bottomSheet.setBackgroundColor(0)

                        val params = bottomSheet.layoutParams
                            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                        params.width = MATCH_PARENT
                        bottomSheet.layoutParams = params
                        // The window matches the parent's width, while its height follows the
                        // content.
                        frag.dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
                    }

                    // from throws IllegalArgumentException if the view carries no
                    // BottomSheetBehavior.
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    if (frag.fullScreen.value as Boolean) {
                        // System display metrics give the full display height in pixels, not the
                        // height of the app window.
                        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                        behavior.peekHeight = screenHeight
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        behavior.skipCollapsed = true
                    }

                    // Both dismissible settings apply in either layout, after the full-screen-only
                    // steps.
                    behavior.isDraggable = frag.getState().isDismissible
                    behavior.isHideable = frag.getState().isDismissible
                }
            }

        }
    }
}
