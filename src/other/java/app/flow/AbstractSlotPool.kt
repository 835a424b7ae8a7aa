/*
 * Keeps a lazily created, growable array of reusable slots that subscribers claim and return, with
 * every array and count change made under the pool's own monitor. allocateSlot creates or grows
 * the array, then scans for a slot that accepts this pool. releaseSlot decrements the count and
 * frees the slot, resuming the returned continuations only after the lock is dropped. The optional
 * subscription counter starts from the current count on first read and is then moved by +1 or -1
 * outside the lock.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class AbstractSlotPool {
    var slots: Array<FlowSlot?>? = null // guarded by this
    var allocatedCount: Int = 0 // guarded by this
    var nextIndex: Int = 0 // guarded by this
    var subscriptionCounter: SubscriptionCounter? = null

    abstract fun createSlot(): FlowSlot
    abstract fun createSlotArray(): Array<FlowSlot?>

    val subscriptionCount: SubscriptionCounter
        get() = synchronized(this) {
            // The counter is created once and seeded with allocatedCount, so it matches the slots
            // already claimed.
            subscriptionCounter ?: SubscriptionCounter(1, Int.MAX_VALUE, 2).also {
                it.tryEmit(allocatedCount)
                subscriptionCounter = it
            }
        }

    fun allocateSlot(): FlowSlot {
        val counterToUpdate: SubscriptionCounter?
        val slot: FlowSlot = synchronized(this) {
            val found = slots
            val arr = if (found == null) {
                createSlotArray().also { slots = it }
            } else if (allocatedCount >= found.size) {
                // When every slot is taken the array doubles, for example from 2 to 4 entries; the
                // two new null entries get slots on demand in the scan below.
                found.copyOf(found.size * 2).also { slots = it }
            } else {
                found
            }
            var index = nextIndex
            var candidate: FlowSlot
            // The scan starts at nextIndex and wraps to 0 at the end, creating missing slots,
            // until one accepts; nextIndex then points just past it.
            do {
                candidate = arr[index] ?: createSlot().also { arr[index] = it }
                ++index
                if (index >= arr.size) {
                    index = 0
                }
            } while (!candidate.allocate(this))

            nextIndex = index
            ++allocatedCount
            counterToUpdate = subscriptionCounter

            candidate
        }
        counterToUpdate?.update(1)
        return slot
    }

    fun releaseSlot(slot: FlowSlot) {

        val continuationsToResume: Array<Continuation<Unit>?>
        val subscriptionCounterToUpdate: SubscriptionCounter?
        synchronized(this) {
            --allocatedCount
            subscriptionCounterToUpdate = subscriptionCounter
            // With no slots claimed, the next scan starts again from index 0.
            if (allocatedCount == 0) {
                nextIndex = 0
            }

            continuationsToResume = slot.freeLocked(this)
        }

        for (continuation: Continuation<Unit>? in continuationsToResume) {
            continuation?.resume(Unit)
        }

        subscriptionCounterToUpdate?.update(-1)

    }
}
