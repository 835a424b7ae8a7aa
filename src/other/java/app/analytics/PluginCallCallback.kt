/*
 * Turns a Capacitor plugin call into a one-argument function, so analytics results and
 * channel-deletion failures reach the call.
 */
package app.analytics

import com.getcapacitor.PluginCall
import com.daltavio.universe.plugin.analytics.AnalyticsPlugin

/**
 * Callback bound to a [PluginCall].
 *
 * [kind] 0 reports a tracked event, 1 reports a tracking error, and any other kind
 * rejects the call because a channel could not be deleted.
 */
class PluginCallCallback(
  private val call: PluginCall,
  private val kind: Int,
) : (Any?) -> Any {
  /**
   * Kind 0 and the else branch cast the argument to String, kind 1 to Throwable; a mismatch throws
   * ClassCastException.
   */
  override fun invoke(p1: Any?): Any = when (kind) {
    0 -> AnalyticsPlugin.trackEventSuccess(call, p1 as String)
    1 -> AnalyticsPlugin.trackEventError(call, p1 as Throwable)
    else -> call.reject("Failed to delete channel: ${p1 as String}")
  }
}
