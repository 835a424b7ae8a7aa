/*
 * Supplies the three lazily built connectivity helpers of a NetworkMonitor, with kind choosing which.
 * Branch 0 returns a ConnectivityCallback wrapping CallbackAdapter branch 0 on API 24 and up,
 * branch 1 the ConnectivityManager system service, and any other value a
 * LegacyConnectivityObserver below API 24. Branches 0 and 2 cover opposite API ranges, so exactly
 * one of them is non-null on a device.
 */
package app.network

import android.net.ConnectivityManager
import android.os.Build

import connectivity.ConnectivityCallback

import kotlin.jvm.internal.Lambda

public class LazyProvider(@JvmField val networkMonitor: NetworkMonitor, @JvmField val kind: Int) :
    Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return if (Build.VERSION.SDK_INT >= 24) {
                    ConnectivityCallback(CallbackAdapter(0, networkMonitor))
                }
                else {
                    null
                }
            }

            1 -> {
                val service: Any? = networkMonitor.context.getSystemService("connectivity")
                // The cast is to a non-null type, so a null service throws here rather than
                // returning null.
                return service as ConnectivityManager
            }

            else -> {
                return if (Build.VERSION.SDK_INT >= 24) null else LegacyConnectivityObserver(networkMonitor)
            }
        }
    }

}
