/*
 * A Function2 that forwards a title, a language, three callbacks and flags to c5.b_2.e, ignoring
 * the changed argument it receives.
 */
package app.landevia

import P.q_2

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class LandeViaDialogLambda(
    private val title: String?,
    private val language: String,
    private val onDismissRequest: Function0<Unit>,
    private val onBackPressed: Function0<Unit>,
    private val onMenuItemClick: Function1<Any?, Unit>,
    private val flags: Int
) : Lambda<Unit>(2), Function2<q_2, Int, Unit> {

    override fun invoke(composer: q_2, changed: Int) {
        // Bit 1 is set before the value goes through P.d_2.P on every call; for example, flags 4
        // becomes 5.
        val updatedFlags = P.d_2.P(flags or 1)
        c5.b_2.e(
            title,
            language,
            onDismissRequest,
            onBackPressed,
            onMenuItemClick,
            composer,
            updatedFlags
        )
    }
}
