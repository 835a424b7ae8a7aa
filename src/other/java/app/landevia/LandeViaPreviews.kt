/*
 * Two preset Function2 objects that emit fixed content through the given composer, with the
 * content chosen by kind. Each call first tests the changed bits and composer.z(), and it may call
 * composer.N() instead of emitting anything.
 */
package app.landevia

import M.A0_2

import P.q_2

import i0.G_2

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

// kind 0 draws a sized spacer, any other kind a rounded surface
class LandeViaPreviews
/**
 * arity goes straight to Lambda. Both presets below pass 2, which matches the two parameters of
 * invoke.
 */
constructor(arity: Int, private val kind: Int) : Lambda<Unit>(arity),
    Function2<q_2, Int, Unit> {

    override fun invoke(composer: q_2, changed: Int) {
        if (kind != 0) {
            // With changed 2 or 6, masking with 0xb gives 2, so composer.z() decides whether to
            // emit. With changed 0 the result is 0, so content is always emitted.
            if ((changed and 0xb) == 2 && composer.z()) {
                composer.N()
            } else {
                val modifier = androidx.compose.foundation.layout.b_2.e(
                    b0.i_2.d,
                    0.0f, android.support.v4.media.session.a_2.u(6, composer), 0.0f, 0.0f, 13
                )
                val surfaceColor = G_2.c(4293519597L)
                // The surface gets its shape from H.f_2.a(50), uses the fixed color above, and
                // takes LandeViaComposables.surfaceContent as its body.
                A0_2.a(
                    modifier,
                    H.f_2.a(50),
                    surfaceColor,
                    0L,
                    0.0f,
                    null,
                    LandeViaComposables.surfaceContent,
                    composer, 12583296, 120
                )
            }
        } else {
            if ((changed and 0xb) == 2 && composer.z()) {
                composer.N()
            } else {
                // The spacer's two dimensions come from u(38) and u(5), resolved against the
                // composer on every emission.
                D.l.a(
                    androidx.compose.foundation.layout.c_2.d(
                        android.support.v4.media.session.a_2.u(38, composer),
                        android.support.v4.media.session.a_2.u(5, composer),
                    ), composer, 0
                )
            }
        }
    }

    // Shared instances let callers reuse one object per kind.
    companion object {
        val CONTENT_FIRST: app.landevia.LandeViaPreviews =
            app.landevia.LandeViaPreviews(2, 0)
        val CONTENT_SECOND: app.landevia.LandeViaPreviews =
            app.landevia.LandeViaPreviews(2, 1)
    }
}
