/*
 * UI event carrying new title text for the screen to show.
 */
package ui.events

internal data class OnTitleTextChange(
    val title : String
): UiEvent()
