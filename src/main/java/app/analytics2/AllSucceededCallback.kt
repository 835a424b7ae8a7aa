/*
 * The callbacks one event's providers answer through. They share a count, the answers so far, a
 * flag set by any success and a lock; the last answer resolves the event once: a success naming
 * every answer when any provider tracked it, else an error naming them.
 */
package app.analytics2

import kotlin.jvm.internal.Ref

class AllSucceededCallback(
    private val total: Int,
    private val successCallback: (String) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
    private val lock: Any,
    private val messages: MutableList<String>,
    private val anyOk: Ref.BooleanRef,
    private val successCount: Ref.IntRef,
) : (String) -> Unit {
    override fun invoke(message: String) {
        val done = synchronized(lock) {
            anyOk.element = true
            successCount.element++
            messages.add(message)
            messages.size == total
        }
        if (done) finish(total, successCallback, errorCallback, messages, anyOk, successCount)
    }
}

class AllFailedCallback(
    private val total: Int,
    private val successCallback: (String) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
    private val lock: Any,
    private val messages: MutableList<String>,
    private val anyOk: Ref.BooleanRef,
    private val successCount: Ref.IntRef,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val done = synchronized(lock) {
            messages.add(error.message.toString())
            messages.size == total
        }
        if (done) finish(total, successCallback, errorCallback, messages, anyOk, successCount)
    }
}

private fun finish(
    total: Int,
    successCallback: (String) -> Unit,
    errorCallback: (Throwable) -> Unit,
    messages: List<String>,
    anyOk: Ref.BooleanRef,
    successCount: Ref.IntRef,
) {
    val summary = "${successCount.element} of $total providers: " + messages.joinToString("; ")
    if (anyOk.element) successCallback(summary) else errorCallback(Throwable(summary))
}
