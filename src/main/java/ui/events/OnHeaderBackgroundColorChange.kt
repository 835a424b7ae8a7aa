/*
 * UI event carrying a hex color code for the header background.
 */
package ui.events

internal data class OnHeaderBackgroundColorChange(
    val hexCode : String
): UiEvent()
