/*
 * Bundles optional lifecycle, error, progress, scroll and console callbacks into one value; every
 * field defaults to null, so callers supply only the hooks they need.
 */
package com.daltavio.universe.utils

import android.webkit.ConsoleMessage
import android.webkit.WebView

import callbacks.ErrorCallback

data class UniverseListener(
    val onStartCallback: ((String, WebView) -> Unit)? = null,
    val onResumeCallback: (() -> Unit)? = null,
    val onDestroyCallback: (() -> Unit)? = null,
    val onErrorCallback: ErrorCallback? = null,
    val onLoadingCallback: ((Int) -> Unit)? = null,
    val onScrollCallback: ((Int, Int) -> Unit)? = null,
    val onConsoleLog: ((ConsoleMessage) -> Unit)? = null,
)
