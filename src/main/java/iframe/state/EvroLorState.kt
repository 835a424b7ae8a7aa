/*
 * Holds one immutable snapshot of an iframe screen's UI: loading progress, auth config, dialog
 * flags, optional status bar, header and title colors and text, and an untyped events list.
 */
package iframe.state

import domain.LiteConfig

data class EvroLorState(
    val isLoading: Boolean,
    val configState: LiteConfig?,
    val isUpdateDialogShown: Boolean,
    val isErrorConnectionDialogShown: Boolean,
    val currentLoadingProgress: Int,
    val statusBarIsLight: Boolean?,
    val statusBarHexColor: String?,
    val headerBackgroundIsLight: Boolean?,
    val headerBackgroundHexColor: String?,
    val titleHexColor: String?,
    val titleText: String?,
    val events: List<Any>
)
