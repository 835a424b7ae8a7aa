/*
 * View binding of the main screen's layout (activity_webview), written by hand: the header with its
 * title and icons, the loading bar, the pull-to-refresh layout, the mini-app's fragment container and
 * the Compose overlay. The tree also names it app.databinding.ActivityEvroLorBinding and
 * app.databinding.EvroLorBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivivia.telkomselku.R

/**
 * Holds the header's own views; the header root is the view with id header inside the screen
 * layout, and its children are looked up within it.
 */
class HeaderBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val divider: View,
    @JvmField val startIcon: AppCompatImageView,
    @JvmField val endIcon: AppCompatImageView,
)

class ActivityWebviewBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val header: HeaderBinding,
    @JvmField val iframeLoadingProgressBar: ProgressBar,
    @JvmField val layoutSwipeRefresh: SwipeRefreshLayout,
    @JvmField val titleView: TextView,
    @JvmField val universeContainer: FragmentContainerView,
    @JvmField val composeView: ComposeView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityWebviewBinding {
            // With a null parent, the XML root's layout_ attributes are not applied and the view
            // is not attached, so the caller has to add it.
            val root = inflater.inflate(R.layout.activity_webview, null, false) as ConstraintLayout
            val header = root.findViewById<View>(R.id.header) as ConstraintLayout
            // Each lookup is cast directly, so a missing id or a view of another type makes
            // inflate throw right away instead of returning a binding with a bad field.
            return ActivityWebviewBinding(
                root,
                HeaderBinding(
                    header,
                    header.findViewById<View>(R.id.divider) as View,
                    header.findViewById<View>(R.id.start_icon) as AppCompatImageView,
                    header.findViewById<View>(R.id.end_icon) as AppCompatImageView,
                ),
                root.findViewById<View>(R.id.progress_bar) as ProgressBar,
                root.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout,
                root.findViewById<View>(R.id.title) as TextView,
                root.findViewById<View>(R.id.universe_container) as FragmentContainerView,
                root.findViewById<View>(R.id.compose_overlay) as ComposeView,
            )
        }
    }
}
