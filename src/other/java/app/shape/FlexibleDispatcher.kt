/*
 * Groups several small behaviours behind one class whose integer mode picks what each interface
 * method returns, and adds static helpers for a binary search over a newline-separated byte table
 * and for an ordered timeout queue. One instance serves whichever interface its caller needs.
 * resolveFlag reads modes 0 to 5, getInstanceFor reads 6 and 7, newCollection reads 14 and 15, and
 * toString reads 19; any other value falls through to each method's default branch.
 * scheduleTimeout and takeNextTimeout share the TimeoutNode head list: the first inserts nodes in
 * order of time left and wakes the waiter, and the second removes expired nodes from the front.
 */
package app.shape

import android.graphics.Path

import bytes.ByteHelpers

import callbacks.EventCallback

import card.RoundedCard
import card.RoundedDrawable
import card.ShadowPadding

import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.J3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.R3_2
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.Y2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.g3

import construction.InstanceFactory

import crypto.EngineProvider

import delegate.CardDelegate

import framework.PlatformOpenHelper

import geometry.Rects

import graphics.OutlineShape
import graphics.RectangleOutline
import graphics.ShapeOutline

import hooks.ResetHook

import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.ArrayList
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

import okhttp3.internal.publicsuffix.PublicSuffixDatabase

import sqlite.HelperConfiguration
import sqlite.HelperFactory
import sqlite.OpenHelper

import timeout.TimeoutNode
import timeout.WatchdogThread

import unit.DirectionMode
import unit.PixelDensity

/**
 * mode is fixed at construction, so an instance behaves the same for its whole life, and a method
 * that doesn't match the mode uses its else branch; for example, a mode 0 instance asked for
 * newCollection returns a TreeMap.
 */
public class FlexibleDispatcher(@JvmField val mode: Int) : FlagSource, EngineProvider, EventCallback, ResetHook,
    InstanceFactory, OutlineShape, HelperFactory {

    /**
     * Shared instances for modes 0 to 5, the values resolveFlag distinguishes; any other mode
     * needs its own constructor call.
     */
    companion object {
        @JvmField
        val zeroMode = FlexibleDispatcher(0)
        @JvmField
        val oneMode = FlexibleDispatcher(1)
        @JvmField
        val twoMode = FlexibleDispatcher(2)
        @JvmField
        val threeMode = FlexibleDispatcher(3)
        @JvmField
        val fourMode = FlexibleDispatcher(4)
        @JvmField
        val fiveMode = FlexibleDispatcher(5)

        // Binary search in the newline-separated entries of value for the labels from labelIndex on, joined by dots.
        @JvmStatic
        fun lookupDomain(value: ByteArray, binarySearchBytes: Array<ByteArray>, labelIndex: Int): String? {
            PublicSuffixDatabase.e
            // low is inclusive and high exclusive, and both are byte offsets into value rather
            // than entry indices, so each probe must first find the entry that surrounds mid.
            var high = value.size
            var low = 0
            while (low < high) {
                var mid = (low + high) / 2
                // Walks back to the newline before mid, or to -1 at the start of the table, so
                // start lands on the first byte of an entry.
                while (mid > -1 && value[mid] != 10.toByte()) {
                    mid--
                }
                val start = mid + 1
                var offset = 1
                var end = 0
                // Scans forward from the entry's second byte to its closing newline; value must
                // end in a newline byte because this scan has no bound check.
                while (true) {
                    end = start + offset
                    if (value[end] == 10.toByte()) {
                        break
                    }
                    offset++
                }
                val entryLength = end - start
                var label = labelIndex
                var expectDot = false
                var byteInLabel = 0
                var matched = 0
                var compare = 0
                // Compares the domain, built as labels joined by dots, against the entry byte by
                // byte, reading both as unsigned 0 to 255 so that the result follows the table's
                // byte order.
                while (true) {
                    val domainByte: Int
                    if (expectDot) {
                        domainByte = 46
                        expectDot = false
                    } else {
                        val labelByte = binarySearchBytes[label][byteInLabel]
                        ByteHelpers.DEFAULT_BYTES
                        domainByte = labelByte.toInt() and 0xff
                    }
                    val entryByte = value[start + matched]
                    ByteHelpers.DEFAULT_BYTES
                    compare = domainByte - (entryByte.toInt() and 0xff)
                    if (compare != 0) {
                        break
                    }
                    matched++
                    byteInLabel++
                    if (matched == entryLength) {
                        break
                    }
                    if (binarySearchBytes[label].size != byteInLabel) {
                        continue
                    }
                    // The domain ran out on its last label, so the loop exits with compare 0 and
                    // the length check decides.
                    if (label == binarySearchBytes.size - 1) {
                        break
                    }
                    label++
                    expectDot = true
                    // Set to -1 because the dot is compared next, and the increment after that
                    // brings the index back to 0 for the new label's first byte.
                    byteInLabel = -1
                }
                // compare > 0 means the domain sorts after this entry, so the search moves past
                // the entry's newline; compare < 0 drops through to high = mid.
                if (compare >= 0) {
                    if (compare > 0) {
                        low = end + 1
                        continue
                    }
                    // On a full prefix match the shorter side sorts first: a domain with bytes
                    // left over sorts after the entry, a shorter one before it, and equal lengths
                    // are an exact hit. Example: table "ac\ncom\nuk\n" with labels ["com"]: mid 5
                    // backs up to 2, start is 3, end is 6, all three bytes match, both remainders
                    // are 0, and "com" is returned.
                    val entryRemaining = entryLength - matched
                    var domainRemaining = binarySearchBytes[label].size - byteInLabel
                    for (next in label + 1 until binarySearchBytes.size) {
                        domainRemaining += binarySearchBytes[next].size
                    }
                    if (domainRemaining >= entryRemaining) {
                        if (domainRemaining <= entryRemaining) {
                            val charset = StandardCharsets.UTF_8
                            return String(value, start, entryLength, charset)
                        }
                        low = end + 1
                        continue
                    }
                }
                // high becomes the newline before the entry, or -1 at the table start, which
                // excludes the entry and everything after it.
                high = mid
            }
            // Null when the range empties without an exact match.
            return null
        }

        // Inserts the node into the queue, which is ordered by the time left until each timeout.
        @JvmStatic
        fun scheduleTimeout(node: TimeoutNode, timeoutNanos: Long, hasDeadline: Boolean) {
            TimeoutNode.lock
            // The sentinel head and the daemon watchdog thread are created together on first use,
            // so the queue always has a head before any insert, and the thread doesn't keep the
            // process alive.
            if (TimeoutNode.head == null) {
                TimeoutNode.head = TimeoutNode()
                val thread: Thread = WatchdogThread("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val nanoTime = System.nanoTime()
            // With both a timeout and a deadline, the earlier one wins: a 5 s timeout with a
            // deadline 2 s away gives timeoutAt = now + 2 s. A zero timeout means none, and with
            // no deadline either there is nothing to schedule, so it throws AssertionError.
            if (timeoutNanos != 0L && hasDeadline) {
                node.timeoutAt = java.lang.Math.min(timeoutNanos, node.deadlineNanoTime() - nanoTime) + nanoTime
            } else if (timeoutNanos != 0L) {
                node.timeoutAt = timeoutNanos + nanoTime
            } else {
                if (!hasDeadline) {
                    throw AssertionError()
                }
                node.timeoutAt = node.deadlineNanoTime()
            }
            // Ordering uses time left relative to a single nanoTime reading rather than raw
            // timeoutAt values, because nanoTime values are only meaningful as differences.
            val remaining = node.timeoutAt - nanoTime
            var previous = TimeoutNode.head!!
            while (true) {
                val next = previous.next ?: break
                // Strict less-than places a node after existing ones with the same time left, so
                // equal timeouts stay first-in first-out.
                if (remaining < next.timeoutAt - nanoTime) {
                    break
                }
                previous = previous.next!!
            }
            node.next = previous.next
            previous.next = node
            // Only an insert at the front changes the earliest deadline that takeNextTimeout is
            // waiting toward, so only then is the waiter signalled.
            if (previous === TimeoutNode.head) {
                TimeoutNode.condition.signal()
            }
        }

        // Returns the expired first node, the head when idle for long enough, or null after waiting.
        @JvmStatic
        @kotlin.jvm.Throws(InterruptedException::class)
        fun takeNextTimeout(): TimeoutNode? {
            val first = TimeoutNode.head!!.next
            // Empty queue: waits up to the idle period. Returning the head itself means the queue
            // stayed empty for the full idle time; null means a node arrived or the wait ended
            // early, and the caller should try again.
            if (first == null) {
                val startNanos = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                return if (TimeoutNode.head!!.next == null && System.nanoTime() - startNanos >= TimeoutNode.IDLE_TIMEOUT_NANOS) {
                    TimeoutNode.head
                } else {
                    null
                }
            }
            val nanoTime = System.nanoTime()
            val waitNanos = first.timeoutAt - nanoTime
            // The front node hasn't expired yet, so this waits until it would, then returns null
            // so the caller checks again, since an earlier node may have been inserted and
            // signalled meanwhile.
            if (waitNanos > 0L) {
                TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // Unlinks the expired front node, detaches it from the rest of the queue and marks its
            // state 2 before returning it.
            TimeoutNode.head!!.next = first.next
            first.next = null
            first.state = 2
            return first
        }

        /**
         * Builds a new Path on each call, holding one straight segment from start to end.
         */
        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            return Path().apply {
                moveTo(startX, startY)
                lineTo(endX, endY)
            }
        }
    }

    /**
     * Each mode reads one stored value: modes 0 to 3 and the default return a Boolean, while mode
     * 4 returns a Long narrowed to Int, which keeps only its low 32 bits.
     */
    override fun resolveFlag(): Any {
        return when (mode) {
            0 -> {
                FlagRegistry.flags
                R3_2.e.get()
                T3_2.f.b() as Boolean
            }
            1 -> {
                FlagRegistry.flags
                R3_2.e.get()
                T3_2.h.b() as Boolean
            }
            2 -> {
                FlagRegistry.flags
                R3_2.e.get()
                T3_2.e.b() as Boolean
            }
            3 -> {
                FlagRegistry.flags
                Y2_2.e.d.d as Z2_2
                a3_2.a.b() as Boolean
            }
            4 -> {
                FlagRegistry.flags
                e3_2.e.get()
                (g3.n0.b() as Long).toInt()
            }
            else -> {
                I3_2.e.d.d as J3_2
                val flag = K3_2.a.b() as Boolean
                flag
            }
        }
    }

    /**
     * Ignores direction and density; the outline is a rectangle from Rects.rectOf(0L, size), so it
     * depends on size alone.
     */
    override fun createFromDuration(size: Long, direction: DirectionMode, density: PixelDensity): ShapeOutline {
        return RectangleOutline(Rects.rectOf(0L, size))
    }

    /**
     * Mode 6 returns a Cipher, 7 a KeyPairGenerator and any other mode a Signature. A null
     * provider lets JCA search the installed providers in preference order; otherwise only the
     * given provider is asked. An unknown algorithm raises NoSuchAlgorithmException, and for
     * Cipher an unsupported padding raises NoSuchPaddingException.
     */
    @kotlin.jvm.Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstanceFor(name: String, provider: Provider?): Any {
        return when (mode) {
            6 -> {
                if (provider == null) Cipher.getInstance(name)
                else Cipher.getInstance(name, provider)
            }
            7 -> {
                if (provider == null) KeyPairGenerator.getInstance(name)
                else KeyPairGenerator.getInstance(name, provider)
            }
            else -> {
                if (provider == null) Signature.getInstance(name)
                else Signature.getInstance(name, provider)
            }
        }
    }

    /**
     * Passes only the configuration's context, name and callback to PlatformOpenHelper.
     */
    override fun create(configuration: HelperConfiguration): OpenHelper {
        return PlatformOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback
        )
    }

    override fun onEvent(event: Int, payload: Serializable?) {
    }

    /**
     * Keeps the card's background drawable and its shadow padding in step with value and the
     * card's compat-padding and corner-overlap settings.
     */
    public fun applyPadding(view: CardDelegate, value: Float) {
        val drawable = view.backgroundDrawable as RoundedDrawable
        val cardView = view.card as RoundedCard
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        // The drawable is updated only when one of the three inputs differs, which skips a bounds
        // recalculation and redraw when nothing changed.
        if (value != drawable.padding || drawable.insetForPadding != useCompatPadding || drawable.insetForRadius != preventCornerOverlap) {
            drawable.padding = value
            drawable.insetForPadding = useCompatPadding
            drawable.insetForRadius = preventCornerOverlap
            drawable.updateBounds(null)
            drawable.invalidateSelf()
        }
        // Without compat padding, no shadow inset is reserved on any side.
        if (!cardView.useCompatPadding) {
            view.setShadowPadding(0, 0, 0, 0)
        } else {
            // Re-reads padding and radius from the drawable that was just updated, so the insets
            // use the new value.
            val current = view.backgroundDrawable as RoundedDrawable
            val padding = current.padding
            val radius = current.radius
            // Rounded up to whole pixels, so a computed inset of 3.2 becomes 4; left and right
            // share the horizontal value, and top and bottom share the vertical one.
            val horizontal =
                java.lang.Math.ceil(ShadowPadding.horizontal(padding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            val vertical =
                java.lang.Math.ceil(ShadowPadding.vertical(padding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            view.setShadowPadding(horizontal, vertical, horizontal, vertical)
        }
    }

    override fun reset() {
    }

    /**
     * Mode 14 gives a TreeSet, 15 an ArrayList and anything else a TreeMap; the sorted ones need
     * mutually comparable elements or keys, because no comparator is given.
     */
    override fun newCollection(): Any {
        return when (mode) {
            14 -> TreeSet<Any>()

            15 -> ArrayList<Any>()

            else -> TreeMap<Any, Any>()
        }
    }

    /**
     * Only mode 19 has its own name; every other mode uses Object's class-name-and-hash form.
     */
    override fun toString(): String {
        return when (mode) {
            19 -> "RectangleShape"
            else -> super.toString()
        }
    }
}
