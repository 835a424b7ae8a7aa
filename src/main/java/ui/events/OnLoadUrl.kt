/*
 * UI event to load a deep link URL; preprocessing defaults to on.
 */
package ui.events

internal data class OnLoadUrl(
    val deeplinkUrl: String,
    val shouldPreprocess: Boolean = true
): UiEvent()
