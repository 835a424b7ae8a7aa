/*
 * Renders one list row per call. The four untyped arguments are cast to a scope, a row index, the
 * composer and change flags, and the row's item is read from items by that index. The row's click
 * lambda is kept in the composer slot and handed, with the item's icon and label, to c5.b_2.a.
 */
package app.landevia

import A0.N_2

import P.q_2

import androidx.compose.foundation.layout.FillElement

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class MenuItemListContent(
    private val items: List<PodControllerMenuItem>,
    private val onSelect: Function1<PodControllerMenuItem, Unit>,
    private val onClick: Function0<Unit>,
    dirty: Int
) : Lambda<Any>(4), p9.m_2 {

    override fun invoke(scopeArg: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        val scope = scopeArg as E.c_2
        // Casting through Number accepts any boxed numeric type; a non-numeric argument throws
        // ClassCastException.
        val index = (indexArg as Number).toInt()
        val composer = composerArg as q_2
        val changed = (changedArg as Number).toInt()
        var dirty = changed
        // Record which of the scope and index arguments changed
        if (changed and 6 == 0) {
            // These bits are set only when the caller left both bits clear; for example, changed 0
            // with composer.f(scope) false gives 2.
            dirty = changed or if (composer.f(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.d(index)) 32 else 16
        }
        // Example: changed 128 with both checks false gives 128|2|16 = 146, and 146 and 147 = 146,
        // so composer.z() decides. Flags 0 gives 18, so the row is always drawn.
        if (dirty and 147 == 146 && composer.z()) {
            composer.N()
        } else {
            // List.get throws IndexOutOfBoundsException when index falls outside items.
            val menuItem: PodControllerMenuItem =
                this.items.get(index) as PodControllerMenuItem
            val modifier: FillElement = androidx.compose.foundation.layout.c_2.a
            val changedSelect = composer.f(this.onSelect) or composer.f(menuItem)
            val changedClick = changedSelect or composer.f(this.onClick)
            var lambda = composer.I()
            // A new N_2 is built when a callback or the item changed, or when composer.I()
            // returned P.l.a; otherwise the stored lambda is reused.
            if (changedClick || lambda == P.l.a) {
                lambda = N_2(this.onSelect, menuItem, this.onClick, 10)
                composer.c0(lambda)
            }
            // The cast to Function0 assumes composer.I() returned a Function0; any other stored
            // value throws here.
            c5.b_2.a(
                androidx.compose.foundation.layout.b_2.c(
                    androidx.compose.foundation.d_2.b(modifier, lambda as Function0<Unit>), 0f,
                    android.support.v4.media.session.a_2.u(2, composer)
                ),
                ba.d_2.d0(menuItem.icon, composer),
                menuItem.label,
                composer,
                0
            )
        }
        return Unit
    }
}
