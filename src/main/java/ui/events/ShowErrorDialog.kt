/*
 * UI event for an error dialog; its follow-up action defaults to ReloadPageAction.
 */
package ui.events

internal data class ShowErrorDialog(
    val followupAction: AuthErrorType = ReloadPageAction
) : UiEvent()
