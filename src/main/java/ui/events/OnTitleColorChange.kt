/*
 * UI event carrying a hex color code for the title.
 */
package ui.events

internal data class OnTitleColorChange(
    val hexCode : String
): UiEvent()
