/*
 * Wraps a suspending block so that invoking this object simply runs it.
 */
package app.util.concurrent

internal class SuspendBlockContinuation(
    private val block: suspend () -> Any?
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return block()
    }
}
