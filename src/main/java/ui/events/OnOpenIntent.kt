/*
 * UI event wrapping an Android Intent for the screen to open.
 */
package ui.events

import android.content.Intent

internal data class OnOpenIntent(
    val intent: Intent
) : UiEvent()
