/*
 * Reports the device's current connection as a ConnectionState of type and validity. It uses the
 * NetworkCapabilities API on API 24 and up and the NetworkInfo API below that. The
 * ConnectivityManager and the two observer helpers are built lazily through LazyProvider when
 * first read.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import lazyinit.LazyFactory
import lazyinit.LazyValue

import listeners.ConnectionListener

import model.ConnectionState
import model.ConnectionType

class NetworkMonitor(@JvmField val context: Context) {

    @JvmField
    var callback: ConnectionListener? = null

    @JvmField
    public val connectivityManager: LazyValue =
        LazyFactory.create(LazyProvider(this, 1))

    /**
     * LazyProvider branch 2: a LegacyConnectivityObserver below API 24, null otherwise.
     */
    @JvmField
    public val networkCapabilitiesProvider: LazyValue =
        LazyFactory.create(LazyProvider(this, 2))

    /**
     * LazyProvider branch 0: a ConnectivityCallback on API 24 and up, null otherwise.
     */
    @JvmField
    public val legacyInfoProvider: LazyValue =
        LazyFactory.create(LazyProvider(this, 0))

    fun getConnectionState(): ConnectionState {
        return if (Build.VERSION.SDK_INT >= 24) {
            val network = (this.connectivityManager.value as ConnectivityManager).activeNetwork
            // No active network gives a default ConnectionState, and so does a network whose
            // capabilities are null.
            if (network == null) {
                return ConnectionState()
            }
            val networkCapabilities = (this.connectivityManager.value as ConnectivityManager).getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                // The connection counts as usable only when the network has both
                // NET_CAPABILITY_VALIDATED (16) and NET_CAPABILITY_INTERNET (12).
                val connected = (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                // Wi-Fi (TRANSPORT_WIFI, 1) is tested before cellular (TRANSPORT_CELLULAR, 0), so
                // a network with both transports reports WIFI; any other transport is UNKNOWN.
                ConnectionState((if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ConnectionType.WIFI else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ConnectionType.CELLULAR else ConnectionType.UNKNOWN), connected)
            } else {
                ConnectionState()
            }
        } else {
            // Below API 24, the connected flag comes from NetworkInfo.isConnected and the type
            // from its type name, where only "WIFI" and "MOBILE" map to known types.
            val activeNetworkInfo = (this.connectivityManager.value as ConnectivityManager).activeNetworkInfo
            if (activeNetworkInfo == null) {
                return ConnectionState()
            }
            val connected = activeNetworkInfo.isConnected
            val typeName = activeNetworkInfo.typeName
            return ConnectionState((if (typeName == "WIFI") ConnectionType.WIFI else if (typeName == "MOBILE") ConnectionType.CELLULAR else ConnectionType.UNKNOWN), connected)
        }
    }
}
