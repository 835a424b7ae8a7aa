/*
 * The main screen's Compose overlay over the mini-app: the pod controller's home and menu buttons
 * while the page shows them (showLandeVia), and its menu sheet while it is open. The menu button
 * opens the sheet; the home button tells the page "home" and loads the home URL; a chosen menu
 * item goes to EvroLorEventHandler's menu-action branch.
 */
package app.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivivia.telkomselku.R
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import config.PodControllerConfig
import events.HidePodControllerSheetEvent
import events.HidePodMenuEvent
import events.PodControllerSheetEventBus
import events.PodMenuEventBus
import events.ShowPodControllerSheetEvent
import events.ShowPodMenuEvent
import popup.PopupDialog

@Composable
fun EvroLorContent(activity: EvroLorActivity) {
    val podMenu by PodMenuEventBus.events.collectAsState(HidePodMenuEvent)
    val sheet by PodControllerSheetEventBus.events.collectAsState(HidePodControllerSheetEvent)
    Box(Modifier.fillMaxSize()) {
        if (podMenu == ShowPodMenuEvent) {
            val onHome = remember(activity) { HomeNavigationAction(activity, 1) }
            MeatBallMenuButton(Modifier.align(Alignment.TopEnd).padding(top = 24.dp, end = 12.dp), {
                PodControllerSheetEventBus.send(ShowPodControllerSheetEvent)
            }, onHome)
        }
        if (sheet == ShowPodControllerSheetEvent) {
            val close = { PodControllerSheetEventBus.send(HidePodControllerSheetEvent) }
            val onMenuItemClick = remember(activity) { EvroLorEventHandler(activity, 14) }
            PopupDialog.show(PodControllerConfig.title, PodControllerConfig.languageCode, close, close, onMenuItemClick)
        }
    }
}

/** The capsule with the menu and home buttons. */
@Composable
fun MeatBallMenuButton(modifier: Modifier, onMenuClick: () -> Unit, onHomeClick: () -> Unit) {
    val capsule = RoundedCornerShape(50)
    val line = Color(0xFFE9E8ED)
    Row(modifier.height(32.dp).background(Color.White, capsule).border(1.dp, line, capsule), verticalAlignment = Alignment.CenterVertically) {
        CapsuleButton(stringResource(R.string.pod_controller_menu_button), onMenuClick)
        Box(Modifier.size(1.dp, 16.dp).background(line))
        CapsuleButton(stringResource(R.string.pod_controller_home_button), onHomeClick)
    }
}

@Composable
private fun CapsuleButton(label: String, onClick: () -> Unit) {
    Text(label, Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp), Color(0xFF001A41), 12.sp)
}
