/*
 * Shows a URL as web content inside a Material bottom sheet dialog, either full-screen or
 * full-width with a transparent background. onCreateDialog installs a show listener, and once the
 * dialog is shown, onDialogShow resizes the sheet container and configures its
 * BottomSheetBehavior. onViewCreated sets up back handling, then asks UniverseLoader for a
 * fragment and places it in the layout's container. Back presses step back through the captured
 * WebView history before dismissing, and an optional UniverseSheetListener is notified at each
 * dialog and lifecycle step.
 */
package com.daltavio.universe.presentation.sheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.window.OnBackInvokedDispatcher

import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback

import com.google.android.material.R as BSR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.brivivia.telkomselku.R
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener
import com.daltavio.universe.wiring.UniverseLoader

class UniverseBottomSheet(
    private var url: String = "",
    private var sheetType: String = "full",
    private var isDismissible: Boolean = false,
    private val listener: UniverseListener? = null,
    private val sheetListener: UniverseSheetListener? = null
) : BottomSheetDialogFragment() {

    /**
     * Set only by the default listener built in onViewCreated; while null, a back press always
     * dismisses the sheet.
     */
    private var webView: WebView? = null

    private val typeFull = "full"

    /**
     * Any casing of "full" selects the full-screen layout; every other value gives the full-width,
     * wrap-content layout.
     */
    private val sheetTypeIsFull by lazy { sheetType.equals(typeFull, ignoreCase = true) }

    private fun interceptBackPressed() {
        // Below Android 13 (TIRAMISU), back is routed through the androidx dispatcher and tied to the
        // view lifecycle; otherwise it goes through the platform OnBackInvokedDispatcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            (dialog as ComponentDialog)
                .onBackPressedDispatcher
                .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Passes its own callback so handleBackPress can disable it before
                        // dismissing.
                        this@UniverseBottomSheet.handleBackPress(webView, this)
                    }
                })
        } else {
            dialog?.onBackInvokedDispatcher?.let {
                it.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                    this.handleBackPress(webView)
                }
            }
        }
    }

    /**
     * Goes back one page while the WebView has history; otherwise it disables any given callback
     * and dismisses, allowing state loss so the dismiss does not require state to be unsaved.
     */
    private fun handleBackPress(webView: WebView?, callback: OnBackPressedCallback? = null) {
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            callback?.isEnabled = false
            dismissAllowingStateLoss()
        }
    }

    private fun setupBehavior(
        behavior: BottomSheetBehavior<FrameLayout>
    ) {
        if (sheetTypeIsFull) {
            // A peek height equal to the full display height makes even the collapsed position
            // show the whole sheet.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            behavior.state = STATE_EXPANDED
            behavior.skipCollapsed = true
        }
        // A non-dismissible sheet can be neither dragged nor hidden, so it cannot be swiped away.
        behavior.isDraggable = isDismissible
        behavior.isHideable = isDismissible
    }

    private fun setupDialogOnShowListener(dialog: Dialog) {
        // The sheet container only exists once the dialog is shown, so sizing waits for the show
        // event.
        dialog.setOnShowListener { dialogInterface -> onDialogShow(dialog, dialogInterface) }
    }

    private fun setupFullHeight(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
        // The dialog window is also stretched to fill the screen in both directions.
        dialog?.window?.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    private fun setupFullWidth(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams

        // Fills the width while the height follows the content.
        dialog?.window?.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet that the fragment manager recreates (rotation, restore) comes through the no-argument
        // constructor and gets back its url, type and dismissibility here; listeners are not kept.
        savedInstanceState?.let {
            url = it.getString("url", url)
            sheetType = it.getString("sheetType", sheetType)
            isDismissible = it.getBoolean("isDismissible")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", url)
        outState.putString("sheetType", sheetType)
        outState.putBoolean("isDismissible", isDismissible)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        sheetListener?.onCreateDialog(dialog)
        setupDialogOnShowListener(dialog)
        return dialog
    }

    private fun onDialogShow(dialog: Dialog, dialogInterface: DialogInterface) {
        // Cancelable follows isDismissible, so a non-dismissible dialog ignores cancel requests.
        dialog.setCancelable(isDismissible)

        val bottomSheet =
            (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(BSR.id.design_bottom_sheet)
        bottomSheet?.let {
            if (sheetTypeIsFull) {
                setupFullHeight(it)
            } else {
                setupFullWidth(it)
                // Clears the default sheet background so the layout's own card shape shows
                // through.
                it.backgroundTintMode = PorterDuff.Mode.CLEAR
                it.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                it.setBackgroundColor(Color.TRANSPARENT)
            }

            val behavior = BottomSheetBehavior.from(it)
            setupBehavior(behavior)
        }

        sheetListener?.onShowListener(dialogInterface)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_universe_bottom_sheet, container, false)
        sheetListener?.onCreateView(view)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        interceptBackPressed()
        val card = view.findViewById<MaterialCardView>(R.id.universe_card)
        if (sheetTypeIsFull) card?.radius = 0f
        // When the caller supplies no listener, the default one only records the WebView, which
        // back handling then uses.
        val listener = listener ?: UniverseListener({ _, webView -> this.webView = webView })
        UniverseLoader.load(
            url,
            listener,
            UniverseGlobal.plugins,
            childFragmentManager,
            UniverseGlobal.allowedNavigations,
            UniverseGlobal.webViewProvider,
            UniverseGlobal.authProvider
        ).also {
            // The loaded fragment fills the container through the child fragment manager, so it
            // lives and dies with this sheet.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.universe_container, it.fragment)
                .setReorderingAllowed(false)
                .commit()
        }

        sheetListener?.onViewCreated(view)
    }

    override fun onDestroy() {
        // The sheet listener is told before the fragment itself is destroyed.
        sheetListener?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        sheetListener?.onPause()
    }

    override fun onResume() {
        super.onResume()
        sheetListener?.onResume()
    }

    override fun onStop() {
        super.onStop()
        sheetListener?.onStop()
    }

    override fun getTheme(): Int {
        return R.style.UniverseBottomSheetTransparentDialog
    }
}
