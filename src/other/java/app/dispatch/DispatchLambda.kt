/*
 * Wraps many small zero-argument actions in one function object that picks its work by an integer
 * kind and reads a single receiver. Each branch casts that receiver to the type its kind expects.
 * The caller must pair kind and receiver correctly, or invocation fails with ClassCastException.
 * Some branches hand off to the private extension functions below, which resume a frame awaiter,
 * request the home page, or drain queued change records. Any kind above 28 falls to the else
 * branch rather than failing.
 */
package app.dispatch

import B1.J_2

import D.N_2

import N.M_2
import N.W_2
import N.X_2
import N.d0_2
import N.f0_2
import N.i0_2
import N.q0_2
import N.w0_2

import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.V_2
import androidx.lifecycle.e0_2

import com.daltavio.universe.interfaces.AuthProvider
import com.daltavio.universe.plugin.podcontroller.PodControllerPlugin
import com.daltavio.universe.utils.UniverseGlobal
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

import config.AppConfig
import event.LoadUrlEvent
import login.LoginSheetConfig

import java.io.File
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.concurrent.CancellationException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda

/**
 * Both fields are fixed at construction; kind chooses the branch in invoke and receiver is the
 * only input any branch reads from the instance.
 */
class DispatchLambda(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Fixes kind 11 and keeps only the target; the state argument is not stored.
     */
    constructor(target: N.p_2, state: W_2) : this(11, target)

    /**
     * Fixes kind 14 and keeps only the target; packedValue is not stored.
     */
    constructor(target: g0.I_2, packedValue: Long) : this(14, target)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // The file is produced first, then its absolute path is claimed in a shared set under
            // a shared lock, so concurrent claims for one file are seen by each other.
            val file = (receiver as J_2).a.invoke() as File
            val absolutePath = file.absolutePath
            synchronized(J_2.F) {
                val set = J_2.E
                // A path already present throws IllegalStateException before anything is added, so
                // the first claimant keeps its entry and the second fails.
                check(!set.contains(absolutePath)) {
                    "There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                }
                set.add(absolutePath)
            }
            file
        }
        1 -> N_2(receiver as W.k_2, emptyList())
        2 -> receiver as List<*>
        3 -> {
            val node = receiver as H.h_2
            // Clears the reference before the three calls on the node; the branch always answers
            // true.
            node.X = null
            y0.g_2.o(node)
            y0.g_2.n(node)
            y0.g_2.m(node)
            true
        }
        4 -> {
            val node = receiver as H.k_2
            node.T = null
            y0.g_2.o(node)
            y0.g_2.n(node)
            y0.g_2.m(node)
            true
        }
        5 -> {
            val toggle = receiver as J.a_2
            // Flips the stored Boolean; a non-Boolean value would throw ClassCastException.
            toggle.E.value = !(toggle.E.value as Boolean)
            Unit
        }
        6 -> {
            y0.g_2.m(receiver as J.b_2)
            Unit
        }
        7 -> {
            // The !! throws NullPointerException when no handshake is held, and each certificate
            // must be an X509Certificate or the cast fails.
            val handshake = (receiver as J6.l_2).e!!
            (handshake.a() as Iterable<Certificate>).map { it as X509Certificate }
        }
        8 -> (receiver as S0.b_2).r(125)
        9 -> (receiver as L0.c_2).a_4.context.getSystemService("input_method") as InputMethodManager
        10 -> {
            val view: View = (receiver as L0.c_2).a_4
            BaseInputConnection(view, false)
        }
        11 -> throw NullPointerException()
        12 -> {
            // Groups the key infos by their key, joining the object key where present.
            val pending = receiver as i0_2
            val map = u.x_2(pending.a.size)
            val keyInfos = pending.a
            val count = keyInfos.size
            for (index in 0 until count) {
                val keyInfo = keyInfos[index] as N.N_2
                var value: Any? = keyInfo
                // A key info with a non-null b is keyed by the pair of a and b, otherwise by a
                // alone, so equal a values with different b land in separate groups.
                val key: Any = if (keyInfo.b != null) M_2(keyInfo.a, keyInfo.b) else keyInfo.a
                // A negative slot means the key is absent, and its bitwise inverse is the
                // insertion index; slot -4 inserts at index 3.
                val slot = map.d(key)
                val isNew = slot < 0
                val existing = if (isNew) null else map.c[slot]
                // The first value for a key is stored bare, the second turns it into a two-element
                // list, and later ones are appended, so a key seen three times maps to a list of
                // three.
                if (existing != null) {
                    value = if (existing is MutableList<*>) {
                        (existing as MutableList<Any?>).add(value)
                        existing
                    } else {
                        mutableListOf(existing, value)
                    }
                }
                if (isNew) {
                    val insertAt = slot.inv()
                    map.b[insertAt] = key
                    map.c[insertAt] = value
                } else {
                    map.c[slot] = value
                }
            }
            X_2(map)
        }
        13 -> resumeFrameAwaiter()
        14 -> (receiver as g0.p_2).g
        15 -> ActionPodControllerHome()
        16 -> {
            val painter = receiver as P0.b_2
            var result: Any? = null
            // Only available once the size is specified and not empty.
            if ((painter.c.value as f0.f_2).a != 9205357640488583168L) {
                val sizeState: f0_2 = painter.c
                // The result stays null unless both checks pass.
                if (!f0.f_2.e((sizeState.value as f0.f_2).a)) {
                    result = painter.a.g
                }
            }
            result
        }
        17 -> {
            val entry = receiver as W.c_2
            val factory = entry.a
            // Throws IllegalArgumentException with this message if the entry's value was never
            // set.
            val value = requireNotNull(entry.d) { "Value should be initialized" }
            factory.a(entry, value)
        }
        18 -> drainPendingRecords()
        19 -> V_2.h(receiver as e0_2)
        20 -> (receiver as b.a_2).b
        21 -> receiver as e8.a_2
        22 -> {
            val authProvider: AuthProvider? = UniverseGlobal.authProvider
            // The sheet type is null when no auth provider is registered.
            val sheetType: String? = authProvider?.loginSheetType
            t6.m_2.m(sheetType, (receiver as LoginSheetConfig).sheetType)
        }
        23 -> receiver as androidx.fragment.app.F_2
        24 -> {
            val holder = receiver as m0.H_2
            val index = holder.j_2
            val counter: d0_2 = holder.g
            // Advances the counter only when this holder's index equals it: index 3 with counter 3
            // gives 4, while counter 5 stays 5.
            if (index == counter.h()) {
                counter.i(counter.h() + 1)
            }
            Unit
        }
        25 -> "| >> parameters ${receiver as m8.a_2} "
        26 -> (receiver as j4.d_2).c as v6.C_2
        27 -> (receiver as r0.f_2).n0()
        28 -> receiver
        else -> {
            val state = (receiver as w0.N_2).a()
            val layoutNode = state.a
            val size = layoutNode.o().size
            // Only a change in the child count since the recorded value marks every entry and may
            // pass the layout node on.
            if (state.I != size) {
                for (entry in state.A.entries) {
                    (entry.value as w0.o_2).d = true
                }
                if (!layoutNode.Q.d) {
                    y0.E_2.S(layoutNode, false, 7)
                }
            }
            Unit
        }
    }

}

private fun DispatchLambda.resumeFrameAwaiter(): Any {
    val recomposer = receiver as w0_2
    val frame: Continuation<Unit>?
    synchronized(recomposer.b) {
        frame = recomposer.y()
        // States ordered at or below ShuttingDown raise CancellationException with d as its cause,
        // and in that case the awaiter is not resumed.
        if ((recomposer.r_2.value as q0_2).compareTo(q0_2.ShuttingDown) <= 0) {
            throw CancellationException("Recomposer shutdown; frame clock awaiter will never resume").also { it.initCause(recomposer.d) }
        }
    }
    frame?.resume(Unit)
    return Unit
}

private fun DispatchLambda.ActionPodControllerHome(): Any {
    // With no plugins, or none of that type, the notification is skipped but the home URL load on
    // the next line still happens.
    val plugin = UniverseGlobal.plugins?.filterIsInstance<PodControllerPlugin>()?.firstOrNull()
    plugin?.onActionPodController("home")
    (receiver as EvroLorActivity).getViewModel().onEvent(LoadUrlEvent(AppConfig._homeUrl, false))
    return Unit
}

/** Delivers the queued change notifications to their observers until none are pending. */
private fun DispatchLambda.drainPendingRecords(): Any {
    while (true) {
        receiver as X.u_2
        synchronized(receiver.f) {
            // The c flag keeps a nested drain on the same receiver from re-entering, since the
            // monitor alone would let the same thread back in.
            if (!receiver.c) {
                receiver.c = true
                try {
                    val records = receiver.f
                    val count = records.c
                    var index = 0
                    if (count > 0) {
                        val array = records.a
                        do {
                            val record = array[index] as X.t_2
                            val metadata = record.g
                            val values = metadata.b
                            val states = metadata.a
                            var group = 0
                            val group_end = states.size - 2
                            if (group_end >= 0) {
                                while (true) {
                                    var value = states[group]
                                    // Skips groups of eight control bytes that hold no full slot.
                                    if (((value.inv() shl 7) and value and -9187201950435737472L) != -9187201950435737472L) {
                                        // Only the final group can be partial: for earlier groups
                                        // this gives 8, for the last it gives 7, and the scan
                                        // stops after a partial group.
                                        val empty = 8 - ((group - group_end).inv() ushr 31)
                                        var slot = 0
                                        while (slot < empty) {
                                            // A control byte below 0x80 marks a full slot.
                                            if ((value and 255L) < 128L) {
                                                // Each full slot's value is passed to the record's
                                                // observer in slot order.
                                                record.a.d(values[(group shl 3) + slot])
                                            }
                                            slot++
                                            value = value shr 8
                                        }
                                        if (empty != 8) break
                                    }
                                    if (group == group_end) break
                                    group++
                                }
                            }
                            metadata.b()
                            index++
                        } while (index < count)
                    }
                    receiver.c = false
                } catch (error: Throwable) {
                    // Clears the flag before rethrowing so a failed delivery does not block later
                    // drains.
                    receiver.c = false
                    throw error
                }
            }
        }
        // Repeats the whole pass, lock included, for as long as X.u_2.a(receiver) returns true.
        if (!X.u_2.a(receiver)) return Unit
    }
}
