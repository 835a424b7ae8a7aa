/*
 * Process-wide bus that logs each event and broadcasts it to every collector of the shared flow,
 * emitting on a background scope so senders never wait.
 */
package com.daltavio.universe.events

import com.daltavio.universe.presentation.UniverseLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object UniverseEventBus {

    /**
     * SupervisorJob keeps one failed emit from cancelling the scope for later events.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * With no replay or buffer, an event sent while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<UniverseEvent>()
    val events = _events.asSharedFlow()

    // Logs the event, then emits it asynchronously on the bus scope
    fun sendEvent(event: UniverseEvent, source: String) {
        UniverseLogger.logUniverseEvent(event = event, source)
        // Separate launches are not ordered, so two quick sends may reach collectors in either
        // order.
        scope.launch { _events.emit(event) }
    }

}
