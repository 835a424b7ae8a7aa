/*
 * A Function2 that forwards its stored modifier, colors and two callbacks to one of two render
 * calls chosen by kind, ignoring the changed argument.
 */
package app.landevia

import P.q_2

import androidx.datastore.preferences.protobuf.j0_2

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class MenuContentLambda(
    private val modifier: b0.l,
    private val colors: UniverseMeatBallMenuColor,
    private val onReload: Function0<Unit>,
    private val onDismiss: Function0<Unit>,
    private val flags: Int,
    private val kind: Int
) : Lambda<Unit>(2), Function2<q_2, Int, Unit> {

    override fun invoke(composer: q_2, changed: Int) {
        // Bit 1 is always set before the value goes through P.d_2.P; for example, flags 6 becomes
        // 7.
        val updatedFlags = P.d_2.P(flags or 1)
        // kind 0 calls ba.l.d and any other kind calls j0_2.b, with identical arguments.
        if (kind != 0) {
            j0_2.b(modifier, colors, onReload, onDismiss, composer, updatedFlags)
        } else {
            ba.l.d(modifier, colors, onReload, onDismiss, composer, updatedFlags)
        }
    }
}
