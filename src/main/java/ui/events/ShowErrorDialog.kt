/*
 * UI event for an error dialog; its follow-up event defaults to OnRetry.
 */
package ui.events

internal data class ShowErrorDialog(
    val followupAction: AuthErrorType = ReloadPageAction
) : UiEvent()
