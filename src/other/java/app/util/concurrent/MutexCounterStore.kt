/*
 * Pairs a coroutine mutex with an atomic counter. The counter is read and incremented without
 * taking the mutex, while callers wrap their critical sections in withLock or withTryLock.
 */
package app.util.concurrent

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MutexCounterStore(_filePath: String) : CounterStore {

    private val mutex = Mutex()
    private val counter = AtomicInteger()

    override val flow: Flow<*> = flow<Unit> {}

    override suspend fun current(): Int = counter.get()

    override suspend fun increment(): Int = counter.incrementAndGet()

    override suspend fun <R> withLock(block: suspend () -> R): R {
        return mutex.withLock { block() }
    }

    /**
     * The block is told whether the lock was acquired and runs either way; the finally releases
     * only a lock this call took, even if the block throws.
     */
    override suspend fun <R> withTryLock(block: suspend (Boolean) -> R): R {
        val locked = mutex.tryLock()
        return try {
            block(locked)
        } finally {
            if (locked) mutex.unlock()
        }
    }
}
