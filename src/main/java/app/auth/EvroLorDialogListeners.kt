/*
 * Small listeners of the main screen: the update dialog's update button (opens the app's store
 * page) and the end of the loading bar's animation (the bar ends on the value, hidden once full).
 */
package app.auth

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class PositiveClickListener(private val kind: Int, private val activity: EvroLorActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }
}

class ProgressAnimatorListener(private val bar: ProgressBar, private val value: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        bar.progress = value
        bar.visibility = if (value >= 100) View.GONE else View.VISIBLE
    }
}
