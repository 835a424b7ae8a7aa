/*
 * Builds the contents of a sheet inside a single node: a headline, a fixed-color y_2.b strip
 * between gaps, a padded list of menu items and a bordered button. The headline is the title when
 * that is non-empty, and otherwise text formatted from language. dirty, items, onSelect
 * and onDismiss feed the list. config, viewModel and onDismiss feed the button's V_2 argument, and
 * language with dirty feeds its X_2 content.
 */
package app.landevia

import D.M_2
import D.X_2
import D.p_2
import D.r_2
import D.s_2

import M.C0_2
import M.V_2
import M.v0_2
import M.y_2

import M0.z_2

import P.k0_2
import P.q_2

import androidx.compose.foundation.layout.FillElement

import i0.G_2

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ModalBottomSheetContent(
    private val title: String?,
    private val language: String,
    private val dirty: Int,
    private val items: List<PodControllerMenuItem>,
    private val onSelect: Function1<PodControllerMenuItem, Unit>,
    private val onDismiss: Function0<Unit>,
    private val config: n8.a_2,
    private val viewModel: v0_2
) : Lambda<Any>(3), p9.l {

    override fun invoke(sheetScope: Any?, composerArg: Any?, changedArg: Any?): Any {
        val modalSheet = sheetScope as s_2
        val composer = composerArg as q_2
        val changed = (changedArg as Number).toInt()
        // 0x51 keeps bits 64, 16 and 1. Flags 16 masks to 16, so composer.z() decides; changed 80
        // masks to 80, so content is always emitted.
        if ((changed and 0x51) == 16 && composer.z()) {
            composer.N()
        } else {
            val modifier = b0.i_2.d
            val fillElement: FillElement = androidx.compose.foundation.layout.c_2.a
            val topPadding = android.support.v4.media.session.a_2.u(22, composer)
            // The two u(20) values sit in the first and third slots around topPadding, and u(24)
            // comes last.
            val fillModifier = androidx.compose.foundation.layout.b_2.d(
                fillElement,
                android.support.v4.media.session.a_2.u(20, composer),
                topPadding,
                android.support.v4.media.session.a_2.u(20, composer),
                android.support.v4.media.session.a_2.u(24, composer)
            )
            val rememberBoxMeasurePolicy = D.h_2.a
            // composition, startRestartGroup and boxModifier are computed before composer.W(),
            // because they are written into the node below.
            val composition: r_2 = p_2.a(composer)
            val composerSlot = composer.P_3
            val startRestartGroup: k0_2 = composer.m()
            val boxModifier = b0.m_2.c(composer, fillModifier)
            val edgeModifier = A0.j_2.b
            // Create or reuse the column node, then apply its policy, locals and modifier
            composer.W()
            if (composer.O) {
                composer.l(edgeModifier)
            } else {
                composer.f0()
            }
            // Each P.d_2.K pairs a value with a setter from A0.j_2, in this order: composition,
            // then startRestartGroup, then boxModifier after the slot check.
            P.d_2.K(composer, composition, A0.j_2.e)
            P.d_2.K(composer, startRestartGroup, A0.j_2.d)
            val setLambda = A0.j_2.f
            // Z1.a_2.k runs on the composer.O path, or when the value from composer.I() no longer
            // equals composerSlot; otherwise that update is left out.
            if (composer.O || composer.I() != composerSlot) {
                Z1.a_2.k(composerSlot, composer, composerSlot, setLambda)
            }
            P.d_2.K(composer, boxModifier, A0.j_2.c)
            // The headline computation sits between composer.T(1377733083) and composer.q(false).
            composer.T(1377733083)
            var title = this.title
            // A null title becomes empty, so null and "" both lead to the formatted text.
            if (title == null) {
                title = ""
            }
            // Example: the title "Menu" is shown as is, while a null or "" title shows
            // c5.b_2.T(2131820822, language, composer).
            val headline = if (title.length == 0) {
                c5.b_2.T(2131820822, this.language, composer)
            } else {
                title
            }
            composer.q(false)
            val fontWeight = z_2.x
            val fontSize = android.support.v4.media.session.a_2.v(14, composer)
            C0_2.a(
                headline,
                fillElement,
                G_2.c(4278196801L),
                fontSize,
                null,
                fontWeight,
                h7.a_2.a,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                1769904, 0, 130960
            )
            // Gaps from ba.d_2.b with u(12), u(2) and u(14) separate, in turn, the headline, the
            // strip, the list and the button.
            ba.d_2.b(
                composer,
                androidx.compose.foundation.layout.c_2.b(
                    modifier,
                    android.support.v4.media.session.a_2.u(12, composer)
                )
            )
            // The strip spans fillElement with u(1) applied by c_2.b, and gets a fixed color
            // through foundation a_2.a with G_2.a.
            y_2.b(
                androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.c_2.b(
                        fillElement,
                        android.support.v4.media.session.a_2.u(1, composer)
                    ),
                    G_2.c(4293915124L),
                    G_2.a
                ),
                0.0f, 0L, composer, 0
            )
            ba.d_2.b(
                composer,
                androidx.compose.foundation.layout.c_2.b(
                    modifier,
                    android.support.v4.media.session.a_2.u(2, composer)
                )
            )
            // Rows are spaced by u(14) combined with D.g_2.d. The u(4) top and bottom padding,
            // with 0 at the sides, surrounds the whole list.
            val itemSpacing = android.support.v4.media.session.a_2.u(14, composer)
            val itemArrangement = D.g_2.d
            val arrangement = D.e_2(itemSpacing, itemArrangement)
            val verticalPadding = android.support.v4.media.session.a_2.u(4, composer)
            val horizontalPadding = 0f
            val contentPadding = D.G_2(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            // M_2 receives dirty, the constant 4, items, onSelect and onDismiss, and it is
            // the only part that varies per menu.
            a.a_2.a(
                fillElement,
                null,
                contentPadding,
                false,
                arrangement,
                null,
                null,
                false,
                M_2(this.dirty, 4, this.items, this.onSelect, this.onDismiss),
                composer,
                6
            )
            ba.d_2.b(
                composer,
                androidx.compose.foundation.layout.c_2.b(
                    modifier,
                    android.support.v4.media.session.a_2.u(14, composer)
                )
            )
            val buttonDefaults = M.c_2.a
            val contentColor = G_2.c(4293722662L)
            val unspecifiedColor = i0.s_2.g
            // The result of composer.k(M.k_2.a) is cast to M.i_2, so any other type throws
            // ClassCastException.
            val colorScheme = composer.k(M.k_2.a) as M.i_2
            var defaultColors = colorScheme.K
            // The defaults are built once and stored in colorScheme.K, so later calls with the
            // same scheme skip this block.
            if (defaultColors == null) {
                val transparentColor = i0.s_2.f
                val disabledMetadata = O.f_2.a
                val defaultContentColor = M.k_2.b(colorScheme, 26)
                val disabledContentColor = i0.s_2.b(0.38f, M.k_2.b(colorScheme, 18))
                defaultColors = M.b_2(transparentColor, defaultContentColor, transparentColor, disabledContentColor)
                colorScheme.K = defaultColors
            }
            // Each slot uses its explicit value unless that value equals 16L. When
            // unspecifiedColor is 16L, the container, disabled container and disabled icon colors
            // come from defaultColors.a, .c and .d. The content color keeps contentColor unless it
            // too equals 16L.
            val containerColor = if (unspecifiedColor != 16L) unspecifiedColor else defaultColors.a
            val currentContentColor = if (contentColor == 16L) defaultColors.b else contentColor
            val disabledContainerColor = if (unspecifiedColor != 16L) unspecifiedColor else defaultColors.c
            val disabledIconColor = if (unspecifiedColor == 16L) defaultColors.d else unspecifiedColor
            val buttonColors = M.b_2(containerColor, currentContentColor, disabledContainerColor, disabledIconColor)
            val borderWidth = android.support.v4.media.session.a_2.u(1, composer)
            val borderColor = G_2.c(4293722662L)
            // The border's width comes from u(1), and its color is built from the same constant as
            // contentColor.
            val border = A.z_2(borderWidth, i0.M_2(borderColor))
            val buttonModifier = androidx.compose.foundation.layout.c_2.b(
                modifier,
                android.support.v4.media.session.a_2.u(40, composer)
            ).c(fillElement)
            // The button receives V_2 of config, viewModel and onDismiss, and its content comes
            // from X.b_2.b(-876614930) with an X_2 of language and dirty.
            y_2.d(
                V_2(this.config, this.viewModel, this.onDismiss),
                buttonModifier,
                false,
                null,
                buttonColors,
                null,
                border,
                null,
                null,
                X.b_2.b(-876614930, composer, X_2(this.language, this.dirty)),
                composer,
                805306368
            )
            // composer.q(true) runs after every child call, matching the composer.W() made before
            // the node setup.
            composer.q(true)
        }
        return Unit
    }
}
