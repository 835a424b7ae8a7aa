/*
 * A single Runnable carries two captured references and, on run, casts them to the types the
 * chosen _id expects before doing that job. The jobs include theme colouring, experiment
 * activation, Bluetooth timeout and scan handling, analytics logging, callback delivery, executor
 * and thread setup, and plain forwarding calls. A reference of the wrong type only fails at run
 * time, with a ClassCastException. Cases 15 and 16 delegate to private helpers that update their
 * target while holding a lock on that target.
 */
package app.auth

import Z3.O0_2
import Z3.k0_2
import android.app.job.JobParameters
import android.bluetooth.BluetoothGatt
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.util.LongSparseArray
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.room.TransactionExecutor
import bluetooth.BluetoothConnection
import bluetooth.BluetoothScanner
import com.getcapacitor.JSObject
import com.getcapacitor.cordova.MockCordovaWebViewImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import java.util.Date
import java.util.Random
import java.util.concurrent.Callable
import org.apache.cordova.NativeToJsMessageQueue
import plugin.PluginResultCallback
import result.ResultCallback
import shared.AppBundles

// Runs one of several deferred tasks, selected by _id, on its two captured values
class EvroLorTask(val _id: Int, val thisRef0: Any?, val thisRef1: Any?) : Runnable {

    /**
     * Stores value exactly once: b must still hold the sentinel d, otherwise it throws. Under the
     * lock it takes the pending handler from a, clears a and publishes value in b. It then calls
     * the handler after the lock is released, so that call does not run while the monitor is held.
     */
    private fun provideOnce() {
        val provider = thisRef0 as j5.n_2<Any?>
        val value = thisRef1 as K5.c_2<Any?>
        if (provider.b !== j5.n_2.d) {
            throw IllegalStateException("provide() can be called only once.")
        }
        val handler = synchronized(provider) {
            val pending = provider.a
            provider.a = null
            provider.b = value
            pending
        }
        handler.b(value)
    }

    /**
     * While b is null, the provider itself is queued in a; once b exists, the provider's get()
     * result is added to b right away. The null check and the add happen under one lock on
     * lazySet.
     */
    private fun queueValue() {
        val lazySet = thisRef0 as j5.m_2<Any?>
        val provider = thisRef1 as K5.c_2<Any?>
        synchronized(lazySet) {
            if (lazySet.b == null) {
                lazySet.a.add(provider)
            } else {
                lazySet.b.add(provider.get())
            }
        }
    }

    override fun run() {
        when (_id) {
            0 -> {
                // parseColor throws IllegalArgumentException for text it does not recognise, such
                // as a hex colour with the wrong number of digits.
                val color = Color.parseColor(thisRef0 as String)
                (thisRef1 as EvroLorActivity).applyThemeColor(color)
            }
            1 -> {
                val experimentInfo = thisRef1 as v5.n_2
                val helper = thisRef0 as F5.a_2
                try {
                    AppBundles.logd("Updating active experiment: " + experimentInfo.toString())
                    val abTesting = helper.a
                    // Date wraps r() as milliseconds since the epoch.
                    val experiment = d5.b_2(
                        experimentInfo.q(),
                        experimentInfo.v(),
                        experimentInfo.t(),
                        Date(experimentInfo.r()),
                        experimentInfo.u(),
                        experimentInfo.s()
                    )
                    abTesting.d()
                    d5.b_2.d(experiment.c())
                    val list = ArrayList<Any?>()
                    val map = experiment.c()
                    // triggerEvent is dropped from the map before the map is converted and handed
                    // to abTesting.a.
                    map.remove("triggerEvent")
                    list.add(d5.b_2.a(map))
                    abTesting.a(list)
                } catch (exception: d5.a_2) {
                    Log.e("FIAM.Headless", "Unable to set experiment as active with ABT, missing analytics?\n" + exception.message)
                }
            }
            2 -> {
                val connection = thisRef0 as BluetoothConnection
                // Sets the connection state to 0 before teardown. It then disconnects and closes
                // gatt if one exists, releases the connection and reports a connect timeout error.
                connection.connectionState = 0
                val gatt = thisRef1 as BluetoothGatt?
                gatt?.disconnect()
                gatt?.close()
                connection.release()
                connection.notifyError("connect", "Connection timeout.")
            }
            3 -> {
                val scanner = thisRef0 as BluetoothScanner
                val result = thisRef1 as ScanResult
                val labels = scanner.deviceLabels
                // Builds a label such as [address] Unknown when the device has no name, then asks
                // the adapter, if there is one, to refresh the list.
                val builder = StringBuilder("[").append(result.device.address).append("] ")
                val name = result.device.name
                labels.add(builder.append(name ?: "Unknown").toString())
                scanner.adapter?.notifyDataSetChanged()
            }
            4 -> {
                val personalization = thisRef0 as S5.h_2
                val configs = thisRef1 as T5.e_2
                val holder = personalization.a
                // Nothing is logged when the connector is absent or either JSON object is empty.
                val connector = (holder.e as K5.c_2<*>).get() as g5.d_2?
                if (connector != null) {
                    val configValues = configs.e
                    if (configValues.length() >= 1) {
                        val metadata = configs.b
                        if (metadata.length() >= 1) {
                            val analyticsConfig = configValues.optJSONObject("analytics_config")
                            if (analyticsConfig != null) {
                                val choiceId = analyticsConfig.optString("choiceId")
                                if (!choiceId.isEmpty()) {
                                    val loggedChoices = holder.i as Map<*, *>
                                    // Under the map's lock, an unchanged choiceId returns from
                                    // run, so each choice is reported once until a different id
                                    // arrives. The new id is recorded before logging.
                                    synchronized(loggedChoices) {
                                        if (choiceId == (holder.i as Map<*, *>)["analytics_config"]) {
                                            return
                                        }
                                        (holder.i as MutableMap<Any?, Any?>)["analytics_config"] = choiceId
                                    }
                                    val bundle = Bundle()
                                    bundle.putString("arm_key", "analytics_config")
                                    bundle.putString("arm_value", metadata.optString("analytics_config"))
                                    bundle.putString("personalization_id", analyticsConfig.optString("personalizationId"))
                                    bundle.putInt("arm_index", analyticsConfig.optInt("armIndex", -1))
                                    bundle.putString("group", analyticsConfig.optString("group"))
                                    // Two bundles go to connector.g under fp: one with the arm
                                    // details (arm_index is -1 when armIndex is missing) and one
                                    // holding only the choice id.
                                    connector.g("fp", "personalization_assignment", bundle)
                                    val choiceBundle = Bundle()
                                    choiceBundle.putString("_fpid", choiceId)
                                    connector.g("fp", "_fpc", choiceBundle)
                                }
                            }
                        }
                    }
                }
            }
            5 -> {
                // Cases 5 and 6 deliver a plugin result or error; the cast fails unless the
                // callback is a PluginResultCallback.
                val callback = thisRef0 as ResultCallback
                val result = thisRef1 as JSObject
                (callback as PluginResultCallback).onSuccess(result)
            }
            6 -> {
                val callback = thisRef0 as ResultCallback
                val error = thisRef1 as Exception
                (callback as PluginResultCallback).onError(error)
            }
            7 -> {
                TransactionExecutor.a(thisRef0 as Runnable, thisRef1 as TransactionExecutor)
            }
            8 -> {
                // On SDK 28 and above the main-looper handler comes from c2.i_2.a; earlier
                // releases use a plain Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    c2.i_2.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // max(1000, 1) is 1000, so the random part is 0 to 999 and the posted c2.f_2 runs
                // after 5000 to 5999 ms.
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(c2.f_2(thisRef1 as Context, 0), (delay + 5000).toLong())
            }
            9 -> MockCordovaWebViewImpl.CapacitorEvalBridgeMode.a(thisRef0 as MockCordovaWebViewImpl.CapacitorEvalBridgeMode, thisRef1 as NativeToJsMessageQueue)
            10 -> UserMetadata.b(thisRef0 as UserMetadata, thisRef1 as List<*>)
            11 -> (thisRef0 as O0_2).a(thisRef1 as Intent)
            12 -> {
                val source = thisRef1 as e4.h_2<Any?>
                val task = thisRef0 as com.google.firebase.messaging.n_2
                // The result of task.a() goes to source.b; any Exception it throws goes to
                // source.a instead.
                try {
                    source.b(task.a())
                } catch (exception: Exception) {
                    source.a(exception)
                }
            }
            13 -> d0.a_2.a(thisRef0 as d0.c_2, thisRef1 as LongSparseArray<*>)
            14 -> e.o_2.`_access$addObserverForBackInvoker`(thisRef0 as e.o_2, thisRef1 as e.E_2)
            15 -> provideOnce()
            16 -> queueValue()
            17 -> {
                val performInternal = thisRef1 as Runnable
                val executor = thisRef0 as k.n_2
                // The finally block runs executor.a() even if performInternal throws.
                try {
                    performInternal.run()
                } finally {
                    executor.a()
                }
            }
            18 -> (thisRef0 as k1.b_2).j(thisRef1 as Typeface)
            19 -> {
                val threadFactory = thisRef0 as k5.a_2
                // Applies the factory's priority i and, if set, its StrictMode policy u to the
                // current thread before the wrapped Runnable runs, so the work runs under both.
                android.os.Process.setThreadPriority(threadFactory.i)
                val policy = threadFactory.u
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (thisRef1 as Runnable).run()
            }
            20 -> {
                val callable = thisRef0 as Callable<*>
                val future = (thisRef1 as k0_2).e as k5.h_2<Any?>
                // The callable's value is passed to future.j, and an Exception from it to
                // future.k.
                try {
                    future.j(callable.call())
                } catch (exception: Exception) {
                    future.k(exception)
                }
            }
            21 -> {
                val service = thisRef0 as JobInfoSchedulerService
                val params = thisRef1 as JobParameters
                // false tells the JobScheduler not to reschedule this job.
                service.jobFinished(params, false)
            }
            else -> (thisRef0 as x9.k_2<Unit>).B(thisRef1 as y9.c_2, Unit)
        }
    }
}
