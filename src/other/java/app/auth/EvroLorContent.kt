/*
 * Builds the overlay drawn over the dynamic iframe. It reads the home button and popup stores,
 * opens one full-size node, and shows the home button when its state is HomeButtonShown and the
 * popup when its state is PopupShown. Click handlers are kept in the composer's slots and reused
 * on later passes instead of being rebuilt each time.
 */
package app.auth

import androidx.datastore.preferences.protobuf.j0_2
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import common.SimpleAction
import popup.PopupDialog
import state.HomeButtonInitial
import state.HomeButtonShown
import state.HomeButtonStore
import state.PopupInitial
import state.PopupShown
import state.PopupStore
import texts.PopupTexts

class EvroLorContent(
    val activity: EvroLorActivity,
) : (Any?, Any?) -> Unit {

    override fun invoke(composerArg: Any?, changedArg: Any?) {
        val composer = composerArg as P.q_2
        val changed = (changedArg as Number).toInt()

        // When the low two bits of changed equal 2 and z() returns true, the whole body is skipped
        // through N; for example, changed 6 qualifies because 6 and 3 is 2.
        if ((changed and 3) == 2 && composer.z()) {
            composer.N()
        } else {
            val homeButtonState = P.d_2.s(HomeButtonStore.state, HomeButtonInitial.value, composer)
            val popupState = P.d_2.s(PopupStore.state, PopupInitial.value, composer)
            val baseModifier = b0.i_2.d
            val fillMaxSize = androidx.compose.foundation.layout.c_2.c
            val measurePolicy = D.l.e(b0.a_2.d, false)
            val compoundKeyHash = composer.P_3
            val localMap = composer.m()
            val materialized = b0.m_2.c(composer, fillMaxSize)
            val factory = A0.j_2.b

            // Full-screen box node holding the home button and the popup
            composer.W()
            if (composer.O) {
                composer.l(factory)
            } else {
                composer.f0()
            }
            P.d_2.K(composer, measurePolicy, A0.j_2.e)
            P.d_2.K(composer, localMap, A0.j_2.d)
            val setKeyHash = A0.j_2.f
            // The key hash is written only on the O path or when the stored slot differs from
            // compoundKeyHash.
            if (composer.O || composer.I() != compoundKeyHash) {
                Z1.a_2.k(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
            }
            P.d_2.K(composer, materialized, A0.j_2.c)
            val boxScope = androidx.compose.foundation.layout.a_2.a

            // Every S call is closed by a q(false) on all paths, even when its branch is not
            // taken, so keep these pairs balanced when editing.
            composer.S(-1325826306)
            val showHomeButton = homeButtonState.value == HomeButtonShown.value
            val empty = P.l.a
            if (showHomeButton) {
                val buttonModifier = boxScope.a(
                    androidx.compose.foundation.layout.b_2.e(baseModifier, 0.0f, 24f, 0.0f, 0.0f, 13),
                    b0.a_2.i
                )
                composer.S(1849434622)
                var firstAction = composer.I()
                // The empty sentinel marks an unset slot: the SimpleAction is created once, stored
                // with c0 and read back on later passes.
                if (firstAction === empty) {
                    firstAction = SimpleAction(3)
                    composer.c0(firstAction)
                }
                val onFirst = firstAction as () -> Unit
                composer.q(false)
                composer.S(5004770)
                val activityChanged = composer.h(activity)
                var homeAction = composer.I()
                // Unlike the SimpleAction slots, this one is also rebuilt when h(activity) returns
                // true. It holds HomeNavigationAction variant 1, which notifies the pod controller
                // and loads the home URL.
                if (activityChanged || homeAction === empty) {
                    homeAction = HomeNavigationAction(activity, 1)
                    composer.c0(homeAction)
                }
                val onHome = homeAction as () -> Unit
                composer.q(false)
                j0_2.b(buttonModifier, null, onFirst, onHome, composer, 384)
            }
            composer.q(false)

            composer.S(-1325775558)
            if (popupState.value == PopupShown.value) {
                val title = PopupTexts.title
                val message = PopupTexts.message
                composer.S(1849434622)
                var firstAction = composer.I()
                if (firstAction === empty) {
                    firstAction = SimpleAction(4)
                    composer.c0(firstAction)
                }
                val onDismissRequest = firstAction as () -> Unit
                composer.q(false)
                composer.S(1849434622)
                var secondAction = composer.I()
                if (secondAction === empty) {
                    secondAction = SimpleAction(5)
                    composer.c0(secondAction)
                }
                val onBackPressed = secondAction as () -> Unit
                composer.q(false)
                composer.S(5004770)
                val activityChanged = composer.h(activity)
                var resultAction = composer.I()
                if (activityChanged || resultAction === empty) {
                    // Follows the same rule as the home action: rebuilt when h(activity) is true
                    // or when the slot is unset.
                    resultAction = EvroLorCallback(activity, 14)
                    composer.c0(resultAction)
                }
                val onMenuItemClick = resultAction as (Any?) -> Unit
                composer.q(false)
                PopupDialog.show(title, message, onDismissRequest, onBackPressed, onMenuItemClick, composer, 3456)
            }
            composer.q(false)
            // q(true) closes the node opened by W once both groups are done.
            composer.q(true)
        }
    }
}
