/*
 * Packs several unrelated one-argument callbacks into one class. It chooses the action from the id
 * fixed at construction and casts target, argument and the call's input to the types that action
 * expects, so a wrong type throws ClassCastException.
 */
package analytics.persistence

import m8.p_2
import m8.q_2
import t8.l

/** Single-argument function whose behaviour is selected by [id]. */
class DispatchFunction(
    private val id: Int,
    private val target: Any?,
    private val argument: Any?,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (id) {
            2 -> {
                val owner = (argument as G9.d_2).e
                (target as G9.h_2).unlock(owner)
                return Unit
            }
            // Calls the optional target first, then the required argument, each with the same
            // input.
            3 -> {
                val first = target as ((Any?) -> Unit)?
                first?.invoke(p1)
                val second = argument as (Any?) -> Unit
                second.invoke(p1)
                return Unit
            }
            4 -> {
                val builder = p1 as p_2
                val values: l = target as q_2
                values.b(B9.x_2(4, builder))
                val otherValues: l = (argument as p8.d_2).c()
                otherValues.b(B9.x_2(4, builder))
                return Unit
            }
            // This is the only branch that returns null, and the string held in argument is passed
            // to both calls.
            5 -> {
                val preferences = p1 as K1.b_2
                val source = target as t5.g_2
                val key = t5.g_2.d
                val value = argument as String
                preferences.d(key, value)
                source.h(preferences, value)
                return null
            }
            else -> {
                // Any id other than 2 to 5 removes a pending callback from a handler.
                val handler = (target as y9.c_2).i
                handler.removeCallbacks(argument as E7.m_2)
                return Unit
            }
        }
    }
}
