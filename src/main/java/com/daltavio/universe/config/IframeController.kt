/*
 * Bundles a fragment with callbacks to clear its cache, reload it and navigate back.
 */
package com.daltavio.universe.config

import androidx.fragment.app.Fragment

data class IframeController(
    val fragment: Fragment,
    val clearCacheAction: () -> Unit,
    val reloadAction: () -> Unit,
    val goBackAction: () -> Boolean
)
