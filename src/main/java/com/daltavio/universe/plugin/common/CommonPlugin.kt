/*
 * Exposes three Capacitor methods to the web layer. One opens a URL in a bottom sheet. One
 * launches a system screen chosen by a fixed option string. One forwards a key/value event to a
 * global provider. Each method checks its arguments first and rejects with a message from the
 * companion constants at the first check that fails.
 */
package com.daltavio.universe.plugin.common

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import app.universe.sheet.UniverseSheetFragment

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.daltavio.universe.utils.UniverseGlobal

import intents.AppSettingsIntent

@CapacitorPlugin(name = "Common")
class CommonPlugin : Plugin() {
    companion object {
        private const val REJECT_FAIL_OPEN_SHEET = "Opening bottom sheet failed"
        private const val REJECT_INVALID_INTENT_OPTION_URL = "Intent url is invalid"
        private const val REJECT_MISSING_INTENT_OPTION_URL = "Intent url is missing"
        private const val REJECT_MISSING_URL = "Url is missing or invalid"
        private const val REJECT_MISSING_VALUE = "Missing trackEvent value"
        private const val REJECT_MISSING_KEY = "Missing trackEvent Key"
        private const val REJECT_NULL_ACTIVITY = "Null Activity"
    }

    @PluginMethod
    fun openInBottomSheet(call: PluginCall) {
        val url = call.getString("url")
        // dismissable defaults to false when the caller omits it.
        val dismissable = call.getBoolean("dismissable") ?: false

        // Blank strings such as "  " are rejected the same way as a missing url.
        if (url.isNullOrBlank()) {
            call.reject(REJECT_MISSING_URL)

            return
        }

        bridge?.activity?.supportFragmentManager?.let {
            runCatching {
                // Showing a fragment after the activity has saved its state throws, so that case
                // is rejected up front instead of attempting the show.
                if (!it.isStateSaved) {
                    UniverseSheetFragment().apply {
                        this.dismissable = dismissable
                        this.universeUrl = url
                    }.show(it, null)

                    call.resolve()
                } else {
                    call.reject(REJECT_FAIL_OPEN_SHEET)
                }
            }.getOrElse {
                call.reject(REJECT_FAIL_OPEN_SHEET)
            }
        }
    }

    @PluginMethod
    fun openIntent(call: PluginCall) {
        val urlOption = call.getString("url")
        Log.e(this::class.java.simpleName, "openIntent: $urlOption")
        // Null Check
        if (urlOption == null) {
            call.reject(REJECT_MISSING_INTENT_OPTION_URL)

            return
        }

        // Options Handler
        val option = when (urlOption) {
            "app-settings" -> AppSettingsIntent
            else -> null
        }

        // Checks
        val result = bridge?.activity?.let {
            // Only "app-settings" maps to an option. Any other string, e.g. "wifi", reaches the
            // else branch and is rejected as invalid rather than missing.
            when (option) {
                is AppSettingsIntent -> {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI points the settings screen at this app's own details page.
                    val uri = Uri.fromParts("package", it.packageName, null)
                    intent.data = uri
                    it.startActivity(intent)
                    call.resolve()
                }
                else -> call.reject(REJECT_INVALID_INTENT_OPTION_URL)
            }

            // Returning Unit makes result non-null whenever an activity exists, so the
            // null-activity rejection below fires only when the bridge or its activity is null.
            Unit
        }

        if (result == null) {
            call.reject(REJECT_NULL_ACTIVITY)
        }
    }

    @PluginMethod
    fun trackEvent(call: PluginCall) {
        val key = call.getString("key", null)
        val value = call.getString("value", null)
        // The key is checked before the value, so a call missing both is rejected with the key
        // message.
        if (key == null || key.isEmpty()) {
            call.reject(REJECT_MISSING_KEY)
        } else if (value == null || value.isEmpty()) {
            call.reject(REJECT_MISSING_VALUE)
        } else {
            // The provider is optional here, and the call resolves with status true whether or not
            // one is set.
            UniverseGlobal.webViewProvider?.trackEvent(key, value)
            val result = JSObject()
            result.put("status", true)
            call.resolve(result)
        }
    }
}
