/*
 * Clears the activity's back-press flag two seconds after the call starts.
 */
package app.auth

import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import kotlinx.coroutines.delay

internal suspend fun EvroLorActivity.resetBackPressAfterDelay() {
    delay(2000L)
    backPressedOnce = false
}
