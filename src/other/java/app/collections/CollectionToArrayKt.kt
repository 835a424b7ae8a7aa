/*
 * Copies a collection's elements into arrays by walking its iterator rather than trusting size
 * alone. The array starts at size and is grown or trimmed when the iterator yields more or fewer
 * elements. toArray returns a fresh array or the shared EMPTY one. toArrayInto fills the caller's
 * array when it is big enough, and otherwise makes one of the same component type.
 */
package app.collections

import java.lang.reflect.Array as ReflectArray
import java.util.Arrays

@JvmField
val EMPTY: Array<Any?> = arrayOfNulls(0)

/**
 * Upper bound for a grown array; reaching it throws OutOfMemoryError.
 */
private const val MAX_SIZE = 2147483645

fun Collection<*>.toArray(): Array<out Any?> {
    if (isEmpty()) return EMPTY
    val it = iterator()
    // A nonzero size with an empty iterator still gives EMPTY.
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i] = it.next()
        ++i
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // grow by about half, capped at MAX_SIZE
            val newLen =
                (i * 3).let {
                    // Because ushr binds looser than +, this is (3i+1) shifted right once, about
                    // half again; e.g. i=10 gives 15.
                    it + 1 ushr 1
                }.let { newLen ->
                    if (newLen <= i) {
                        if (i >= MAX_SIZE) throw OutOfMemoryError()
                        MAX_SIZE
                    } else {
                        newLen
                    }
                }
            result = result.copyOf(newLen)
        } else {
            // With fewer elements than size, the array is trimmed to the count read; e.g. size 5
            // with 3 yielded gives length 3.
            if (!it.hasNext()) return result.copyOf(i)
        }
    }
}

fun Collection<*>.toArrayInto(os: Array<Any?>): Array<Any?> {
    var os = os
    if (isEmpty()) {
        if (os.isNotEmpty()) os[0] = null
    } else {
        val it = iterator()
        if (!it.hasNext()) {
            if (os.isNotEmpty()) os[0] = null
        } else {
            // Creating the array by reflection keeps the caller's element type.
            var result = if (size <= os.size) os else ReflectArray.newInstance(
                os.javaClass.componentType,
                size
            ) as Array<Any?>
            var i = 0
            while (true) {
                result[i] = it.next()
                ++i
                if (i >= result.size) {
                    if (!it.hasNext()) return result
                    val newLen =
                        (i * 3).let {
                            it + 1 ushr 1
                        }.let { newLen ->
                            if (newLen <= i) {
                                if (i >= MAX_SIZE) throw OutOfMemoryError()
                                MAX_SIZE
                            } else {
                                newLen
                            }
                        }
                    result = Arrays.copyOf(result, newLen)
                } else if (!it.hasNext()) {
                    if (result !== os) return Arrays.copyOf(result, i)
                    // null-terminate when the caller's array was large enough
                    os[i] = null
                    break
                }
            }
        }
    }
    // Reached for empty input or an in-place fill, so the caller's own array is returned.
    return os
}
