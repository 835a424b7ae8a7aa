/*
 * What the main screen's view model is asked to do (EvroLorViewModel.handleAction), beside the
 * actions in their own files.
 */
package ui.events

interface IframeAction

abstract class UiEvent : IframeAction

/**
 * An error the error dialog shows; its retry button sends it back to the view model. The type
 * itself (its companion, also named ERROR_INIT) asks to load the config again.
 */
open class AuthErrorType : UiEvent() {
    companion object : AuthErrorType() {
        val ERROR_INIT: AuthErrorType get() = this
    }
}

/** No connection: the dialog with the connection texts; its retry reloads the page. */
object ConnectionError : AuthErrorType()

/** Clear the container's cache. */
object ClosePageAction : AuthErrorType()

/** Reload the page (also the retry of a failed page load and pull to refresh). */
object ReloadPageAction : AuthErrorType()

/** The retry button of the error dialog for [errorType]. */
data class RetryAction(val errorType: AuthErrorType) : UiEvent()

/** The error dialog is shown or closed. */
data class EvroLorAction(val isErrorConnectionDialogShown: Boolean) : UiEvent()

/** The update dialog is shown or closed. */
data class EvroLorUpdateAction(val isUpdateDialogShown: Boolean) : UiEvent()

/** The page asks for a light or dark header (close button). */
data class SetHeaderThemeAction(val headerIsLight: Boolean) : UiEvent()

data class SetProgressAction(val progress: Int) : UiEvent()

/** The page asks for light or dark status-bar icons. */
data class SetStatusBarThemeAction(val statusBarIsLight: Boolean) : UiEvent()
