/*
 * The rest of app/di/module/DefinitionFunction.kt (the file in the build holds its other cases):
 * cases 7, 9, 10, 12 and 18 are library lambdas
 * (coroutine thread state, serializer lookups, CoroutineContext.plus) that nothing calls.
 */
package app.di.module

import com.google.android.gms.internal.measurement.K1_2
import kotlin.coroutines.d_2
import kotlin.reflect.KClass
import modules.SerializersModuleHolder
import text.TextSource
import threadstate.ThreadContextState
import typeargs.TypeArgumentsSupplier
import injection.Scope

class DefinitionFunction(val caseIndex: Int) :
    Function2<Any?, Any?, Any?> {

    override fun invoke(p0: Any?, p1: Any?): Any? {
        val element = p1
        return when (caseIndex) {
            // Walks the elements and fills state.values and state.elements at the same index. The
            // arrays must have room for every ThreadContextElement, or the write fails with an
            // index error.
            7 -> run {
                val state = p0 as ThreadContextState
                element as CoroutineContext.Element
                if (element is ThreadContextElement<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val ctx = element as ThreadContextElement<Any?>
                    val i = state.index
                    // updateThreadContext installs the element's value on the current thread and
                    // returns the previous value, which is stored so it can be restored later.
                    state.values[i] = ctx.updateThreadContext(state.context)
                    state.index++
                    state.elements[i] = ctx
                }
                state
            }
            // The result of K1_2.a0 is asserted non-null with !!, so a null there throws
            // NullPointerException before K1_2.T runs.
            9 -> run {
                val cls = p0 as KClass<*>
                val args = p1 as List<*>
                val paramTypes = K1_2.a0(SerializersModuleHolder.module, args, true)!!
                K1_2.T(cls, paramTypes, TypeArgumentsSupplier(args, 0))
            }
            10 -> run {
                val cls = p0 as KClass<*>
                val args = p1 as List<*>
                val paramTypes = K1_2.a0(SerializersModuleHolder.module, args, true)!!
                // Differs from case 9 only in the second TypeArgumentsSupplier argument, and
                // passes a null result through instead of calling c_2.t.
                val named = K1_2.T(cls, paramTypes, TypeArgumentsSupplier(args, 1))
                named?.let { com.bumptech.glide.c_2.t(it) }
            }
            12 -> run {
                val ctx = p0 as CoroutineContext
                element as CoroutineContext.Element
                // The incoming element replaces any element with the same key already in the
                // accumulated context.
                val remaining = ctx.minusKey(element.key)
                if (remaining == kotlin.coroutines.g_2.d) {
                    element
                } else {
                    // Keep the continuation interceptor outermost so it is found quickly
                    val interceptorKey = d_2.n
                    val interceptor = remaining[interceptorKey]
                    if (interceptor == null) {
                        kotlin.coroutines.c_2(element, remaining)
                    } else {
                        val left = remaining.minusKey(interceptorKey)
                        if (left == kotlin.coroutines.g_2.d) {
                            kotlin.coroutines.c_2(interceptor, element)
                        } else {
                            val folded = kotlin.coroutines.c_2(element, left)
                            kotlin.coroutines.c_2(interceptor, folded)
                        }
                    }
                }
            }
            18 -> run {
                (p0 as TextSource).text[p1 as Int]
            }
            else -> null
        }
    }
}
