/*
 * What the login sheet shows: the login URL, whether it may be dismissed, and the plugins of the
 * container it was opened from.
 */
package app.universe

import androidx.lifecycle.ViewModel
import com.daltavio.universe.utils.UniverseGlobal

class UniverseSheetViewModel : ViewModel() {
    var url = ""
    var isDismissible = false
    val plugins: List<Any>? = UniverseGlobal.plugins
}
