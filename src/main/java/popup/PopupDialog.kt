/*
 * The pod-controller menu sheet: a modal bottom sheet with the title (or "More options" in the
 * requested language), the menu items of assets/menu_items.json and a close button. Choosing an
 * item hands its action to onMenuItemClick, then the sheet hides and onBackPressed runs; the
 * close button does the same without an action.
 */
package popup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.res.Configuration
import com.brivivia.telkomselku.R
import kotlinx.coroutines.launch
import menuconfig.loadMenuItems
import java.util.Locale

/**
 * Dark colour shared by the headline, each menu label and the tint of each menu icon.
 */
private val textColor = Color(0xFF001A41)
/**
 * Used for both the close button's border and its label.
 */
private val closeColor = Color(0xFFED0226)

object PopupDialog {

    // onDismissRequest goes straight to ModalBottomSheet, so a swipe down or a tap outside the
    // sheet calls it without onBackPressed. Only the item rows and the close button go through
    // dismiss, which ends in onBackPressed.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun show(
        title: String?,
        language: String,
        onDismissRequest: () -> Unit,
        onBackPressed: () -> Unit,
        onMenuItemClick: (Any?) -> Unit,
    ) {
        // skipPartiallyExpanded makes the sheet open fully, and makes hide() go straight to hidden
        // with no half-open stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // Remembered without keys, so the asset read and the drawable reflection run once while
        // the sheet stays composed. A later change of language does not reload the labels.
        val items = remember { loadMenuItems(context, language) }
        // invokeOnCompletion runs after the hide job ends, whether it completes or is cancelled.
        // So onBackPressed follows the hide animation even when the scope is cancelled first.
        val dismiss = { scope.launch { sheetState.hide() }.invokeOnCompletion { onBackPressed() } }
        // The default drag handle is replaced by a 38×5 dp pill. RoundedCornerShape(50) is 50
        // percent, so both ends are fully round.
        ModalBottomSheet(onDismissRequest, sheetState = sheetState, dragHandle = {
            Surface(Modifier.padding(top = 6.dp), RoundedCornerShape(50), Color(0xFFE9E8ED)) {
                Spacer(Modifier.size(38.dp, 5.dp))
            }
        }) {
            Column(Modifier.fillMaxWidth().padding(20.dp, 22.dp, 20.dp, 24.dp)) {
                // Both null and "" fall back to the localized menu title. A title of only spaces
                // is not empty, so it is shown as it stands.
                val headline = title.orEmpty().ifEmpty { getLocalizedString(R.string.pod_controller_menu_title, language) }
                Text(headline, Modifier.fillMaxWidth(), textColor, 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                HorizontalDivider(thickness = 1.dp, color = Color(0xFFEFF1F4))
                Spacer(Modifier.height(2.dp))
                // The 14 dp spacing sits between rows, and the 4 dp content padding sits only
                // above the first row and below the last.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(14.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
                    items(items) { item ->
                        val onClick = { onMenuItemClick(item.action); dismiss() }
                        MenuItemWithIcon(Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = 2.dp), painterResource(item.icon), item.label)
                    }
                }
                Spacer(Modifier.height(14.dp))
                // Closing runs dismiss alone and never calls onMenuItemClick.
                OutlinedButton({ dismiss() }, Modifier.fillMaxWidth().height(40.dp), border = BorderStroke(1.dp, closeColor)) {
                    Text(getLocalizedString(R.string.txt_close, language), color = closeColor)
                }
            }
        }
    }
}

/** One menu row: the icon on a light square, then the label. */
@Composable
fun MenuItemWithIcon(modifier: Modifier, icon: Painter, label: String) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The 38 dp tile matches the drag handle's width, and the icon inside is drawn at 20 dp
        // whatever its drawable's own size.
        Box(Modifier.size(38.dp).background(Color(0xFFF5F5F5)), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(20.dp), tint = textColor)
        }
        Spacer(Modifier.width(14.dp))
        Text(label, color = textColor, fontSize = 12.sp)
    }
}

/** The string [resId] in [languageCode] ("id" is Android's "in"). */
@Composable
fun getLocalizedString(resId: Int, languageCode: String): String {
    val context = LocalContext.current
    // The configuration is copied, so changing its locale leaves the app's own resources
    // untouched.
    val configuration = Configuration(context.resources.configuration)
    // Android resolves Indonesian through the legacy code "in", so "id" is rewritten. Any other
    // code, such as "en", passes through unchanged.
    configuration.setLocale(Locale(if (languageCode == "id") "in" else languageCode))
    // The configuration context's resources follow the requested locale, so getString resolves in
    // that language for this call only.
    return context.createConfigurationContext(configuration).getString(resId)
}
