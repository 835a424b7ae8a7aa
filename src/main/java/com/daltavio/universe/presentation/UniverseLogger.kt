/*
 * Writes the fragment's plugin registrations, cache clearing, web errors, loaded urls, events, web
 * console output and reloads to logcat under one tag. The methods keep no state. They turn null or
 * blank inputs into fixed placeholder text or skip logging, so callers can pass raw values
 * straight through.
 */
package com.daltavio.universe.presentation

import android.util.Log
import android.webkit.ConsoleMessage
import com.daltavio.universe.events.UniverseEvent
import org.json.JSONObject

internal object UniverseLogger {
    /**
     * - This not "android.util.Log.Tag"
     * - This is a String for logCat's tag
     */
    private const val TAG: String = "UniverseLogger"

    /**
     * Logs the name of a plugin that is being registered.
     *
     * @param pluginName The name of the plugin.
     */
    @JvmStatic
    fun registerPlugin(pluginName: String) {
        Log.d(TAG, "Register Plugin: $pluginName")
    }

    /**
     * Logs that the webview cache is being cleared.
     */
    fun clearCache() {
        Log.d(TAG, "Clearing webview cache")
    }

    /**
     * Logs information about a webview error
     */
    fun error(message: String?, code: Int?) {
        // Packs message and code into one JSON object, so a message "timeout" with code -8 logs
        // {"message":"timeout","errorCode":-8}; a blank or null message and a null code become
        // placeholder text instead.
        val msg = JSONObject().apply {

            put(
                "message",
                if (message.isNullOrBlank()) "No Error Message" else message
            )

            put(
                "errorCode",
                code ?: "No Error Code"
            )
        }

        Log.e(TAG, "Error detected: msg -> ${msg}")
    }

    /**
     * Logs the URL that is currently being loaded in the webview.
     *
     * @param url The URL being loaded (can be null if no URL is provided).
     */
    fun loadingUrl(url: String?) {
        Log.d(TAG, "loadingUrl: ${if (url.isNullOrBlank()) "Empty url" else url}")
    }

    /**
     * Logs a user event that was sent, along with the source from where it was dispatched.
     *
     * @param event The event that was sent, represented by a [UniverseEvent].
     * @param source The source from where the event originated.
     */
    fun logUniverseEvent(event: UniverseEvent, source: String) {
        // Falls back to the qualified name and then to "Unknown" when the event's class has no
        // simple name.
        val eventName = event::class.simpleName
            ?: event::class.qualifiedName
            ?: "Unknown"
        Log.d(TAG, "Sending $eventName from $source")
    }

    /**
     * Logs a web console message that was captured during a webview's session.
     *
     * @param consoleMessage The web console message to log. Can be null.
     */
    fun logWebConsole(consoleMessage: ConsoleMessage?) {
        // A null console message is ignored without logging anything.
        consoleMessage ?: return

        val msg =
            "File: ${consoleMessage.sourceId()} - Line ${consoleMessage.lineNumber()} - Msg: ${consoleMessage.message()}"

        // Each console level maps to the matching logcat priority; TIP and LOG both log at info,
        // as does any other level.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.TIP -> Log.i(TAG, msg)
            ConsoleMessage.MessageLevel.LOG -> Log.i(TAG, msg)
            ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, msg)
            ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, msg)
            ConsoleMessage.MessageLevel.DEBUG -> Log.d(TAG, msg)
            else -> Log.i(TAG, msg)
        }
    }

    /**
     * Logs when the webview is reloading.
     *
     * @param at The URL of the page being reloaded (can be null if not available).
     */
    fun reload(at: String?) {
        // Null or blank urls are skipped entirely, whereas loadingUrl logs placeholder text for
        // them.
        if (at.isNullOrBlank()) return

        Log.d(TAG, "Reloading at: $at")
    }
}
