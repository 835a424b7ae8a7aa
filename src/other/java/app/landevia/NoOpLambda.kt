/*
 * A one-argument function object that ignores its argument and always returns null.
 */
package app.landevia

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object NoOpLambda : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return null
    }
}
