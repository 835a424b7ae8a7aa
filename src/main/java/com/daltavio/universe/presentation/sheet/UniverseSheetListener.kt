/*
 * Lets callers observe a sheet's dialog creation, show, view creation and lifecycle, with every
 * hook defaulting to doing nothing.
 */
package com.daltavio.universe.presentation.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

interface UniverseSheetListener {
    fun onCreateDialog(dialog: Dialog){}
    fun onShowListener(dialogInterface: DialogInterface){}
    fun onViewCreated(view: View){}
    fun onCreateView(view: View){}
    fun onDestroy(){}
    fun onPause(){}
    fun onResume(){}
    fun onStop(){}
}
