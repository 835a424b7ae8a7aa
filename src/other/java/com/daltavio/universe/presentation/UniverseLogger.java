/*
 * Formats diagnostic messages for the Universe web view and writes them to the Android log under
 * one tag, through a single shared instance. Null or blank inputs are either replaced with fixed
 * text or skipped, depending on the method.
 */
package com.daltavio.universe.presentation;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.daltavio.universe.events.UniverseEvent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.json.JSONObject;

import kotlin.text.StringsKt;

import universe.webview.WhenMappings;

public final class UniverseLogger {
    public static final UniverseLogger INSTANCE = new UniverseLogger();
    private static final String TAG = "UniverseLogger";

    private UniverseLogger() {
    }

    /**
     * Only writes a log line; no cache is touched here.
     */
    public final void clearCache() {
        Log.d(TAG, "Clearing webview cache");
    }

    /**
     * Example: error(null, 404) logs a JSON object with message "No Error Message" and errorCode
     * 404, and error("x", null) logs errorCode "No Error Code".
     */
    public final void error(String message, Integer errorCode) {
        try {
            JSONObject json = new JSONObject();
            String messageText = (message == null || StringsKt.isBlank(message)) ? "No Error Message" : message;
            Object code = errorCode == null ? "No Error Code" : errorCode;
            json.put("message", messageText);
            json.put("errorCode", code);
            Log.e(TAG, "Error detected: msg -> " + json);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void loadingUrl(String url) {
        // A null or blank URL is logged as "Empty url", whereas reload logs nothing for the same
        // input.
        if (url == null || StringsKt.isBlank(url)) {
            url = "Empty url" ;
        }
        Log.d(TAG, "loadingUrl: ".concat(url));
    }

    public final void logUniverseEvent(UniverseEvent universeEvent, String source) {
        Intrinsics.checkNotNullParameter(universeEvent, "event");
        Intrinsics.checkNotNullParameter(source, "source");
        // Falls back from the simple name to the qualified name and then to "Unknown", so the log line never prints null.
        String eventName = Reflection.getOrCreateKotlinClass(universeEvent.getClass()).getSimpleName();
        if (eventName == null) {
            eventName = Reflection.getOrCreateKotlinClass(universeEvent.getClass()).getQualifiedName();
            if (eventName == null) {
                eventName = "Unknown";
            }
        }
        Log.d(TAG, "Sending " + eventName + " from " + source);
    }

    public final void logWebConsole(ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        String message = "File: " + consoleMessage.sourceId() + " - Line " + consoleMessage.lineNumber() + " - Msg: " + consoleMessage.message();
        ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
        if (messageLevel == null) {
            Log.i(TAG, message);
            return;
        }
        // The index comes from the WhenMappings table for the level's ordinal: -1, 1 and 2 log at
        // info, 3 at warn, 4 at error, 5 at debug, and any other index writes nothing.
        int levelIndex = WhenMappings.$SwitchMap$android$webkit$ConsoleMessage$MessageLevel[messageLevel.ordinal()];
        if (levelIndex == -1 || levelIndex == 1 || levelIndex == 2) {
            Log.i(TAG, message);
        } else if (levelIndex == 3) {
            Log.w(TAG, message);
        } else if (levelIndex == 4) {
            Log.e(TAG, message);
        } else if (levelIndex == 5) {
            Log.d(TAG, message);
        }
    }

    public final void reload(String url) {
        // Null or blank URLs are dropped without any log line.
        if (url == null || StringsKt.isBlank(url)) {
            return;
        }

        Log.d(TAG, "Reloading at: ".concat(url));
    }

    /**
     * Static, unlike the other methods, so callers need not go through INSTANCE; a null name
     * throws from checkNotNullParameter.
     */
    public static final void registerPlugin(String pluginName) {
        Intrinsics.checkNotNullParameter(pluginName, "pluginName");
        Log.d(TAG, "Register Plugin: ".concat(pluginName));
    }

    // Rethrows a checked exception (JSONException) without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
