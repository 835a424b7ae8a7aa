package ui.events

/**
 * Spesific Android event
 */
internal data class OnStatusBarColorChange(
    val hexCode : String
): UiEvent()
