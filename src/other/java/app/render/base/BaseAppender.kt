/*
 * Abstract base for appenders that filter events with accepts and process them with handle,
 * leaving c and b empty. Its static helpers append a value through an optional formatter, compare
 * Ints, repeat the Final step, and loop a block in a coroutine started under a lock.
 */
package app.render.base

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import r1.a0_2
import s0.h_2
import s0.w_2
import s0.y_2

abstract class BaseAppender : a0_2 {

    abstract fun accepts(event: x0.h_2): Boolean

    abstract fun handle(event: x0.h_2): Any?

    override fun c() = Unit

    override fun b() = Unit

    companion object {
        @JvmStatic
        fun StringBuilder.appendValue(value: Any?, formatter: ((Any?) -> CharSequence)?) {
            when {
                formatter != null -> append(formatter(value))
                // A null value goes through append(CharSequence?), which writes the text null.
                value == null || value is CharSequence -> append(value as CharSequence?)
                value is Char -> append(value)
                else -> append(value.toString())
            }
        }

        // Returns at once when no entry is flagged, else waits on the Final step until none is
        @JvmStatic
        suspend fun w_2.retryUntilFinal() {
            if (z.N.a.none { it.d }) return
            var outcome = c(h_2.Final)
            while (outcome.a.any { it.d }) {
                outcome = c(h_2.Final)
            }
        }

        @JvmStatic
        inline infix fun Int.eq(value: Int): Boolean = this == value

        @JvmStatic
        suspend fun y_2.awaitWithLock(block: suspend w_2.() -> Unit) {
            // Captured so the loop below stops once the caller's coroutine is no longer active.
            val context = coroutineContext
            val body: suspend w_2.() -> Unit = {
                // keeps running the block while the calling coroutine is active
                while (context.isActive) block()
            }
            suspendCancellableCoroutine<Unit> { continuation ->
                val waiter = w_2(this, continuation)
                synchronized(O) {
                    O.c(waiter)
                    // The waiter serves as both receiver and completion, and registering it with O
                    // and starting it happen within one lock on O.
                    body.createCoroutine(waiter, waiter).resume(Unit)
                }
                // Cancelling the suspended caller also cancels the waiter.
                continuation.invokeOnCancellation {
                    waiter.cancel()
                }
            }
        }
    }
}
