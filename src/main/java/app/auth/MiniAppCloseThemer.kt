/*
 * Applies light or dark styling to the close-button area of the title bar, as a Runnable meant for
 * the UI thread. It picks colour resources by mode, tints the two icons with one colour, paints
 * one view with a solid colour and swaps the close background drawable.
 */
package app.auth

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import databinding.ActivityWebviewBinding
import com.brivivia.telkomselku.R

class MiniAppCloseThemer(
    private val binding: ActivityWebviewBinding,
    private val darkMode: Boolean,
) : Runnable {

    override fun run() {
        val layout = binding.header
        // Light mode uses the same gray for the icon tint and the view background. Dark mode
        // splits them into a background colour and a white foreground.
        if (!darkMode) {
            layout.root.context?.let { ctx ->
                val color = ContextCompat.getColor(ctx, R.color.gray_titlebar_menu)
                layout.endIcon.imageTintList = ColorStateList.valueOf(color)
                layout.startIcon.imageTintList = ColorStateList.valueOf(color)
                val gray = ColorDrawable(color)
                layout.divider.background = gray
                layout.root.setBackgroundResource(R.drawable.titlebar_close_bg_gray)
            }
        } else {
            layout.root.context?.let { ctx ->
                val bg = ContextCompat.getColor(ctx, R.color.titlebar_menu_bg_color)
                val fg = ContextCompat.getColor(ctx, R.color.white_titlebar_menu)
                layout.endIcon.imageTintList = ColorStateList.valueOf(fg)
                layout.startIcon.imageTintList = ColorStateList.valueOf(fg)
                val darkGray = ColorDrawable(bg)
                layout.divider.background = darkGray
                layout.root.setBackgroundResource(R.drawable.titlebar_close_bg_white)
            }
        }
    }
}
