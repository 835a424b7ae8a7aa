/*
 * The pod controller's two buses: the menu sheet (shown or hidden) and the overlay with the home
 * and menu buttons (LandeVia, shown or hidden). Each keeps its last event, so the overlay that
 * collects them shows the state the page last asked for.
 */
package events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object ShowPodControllerSheetEvent
object HidePodControllerSheetEvent
object ShowPodMenuEvent
object HidePodMenuEvent

object PodControllerSheetEventBus {
    val events = MutableSharedFlow<Any>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun send(event: Any) {
        events.tryEmit(event)
    }
}

object PodMenuEventBus {
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    val events = MutableSharedFlow<Any>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
