package app.universe.sheet

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.window.OnBackInvokedCallback
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import com.brivivia.telkomselku.R
import com.daltavio.universe.presentation.sheet.BottomSheetShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltavio.universe.utils.UniverseListener
import com.daltavio.universe.wiring.UniverseLoader

/**
 * UniverseSheetFragment
 *
 * Dialog fragment that hosts the Universe iframe.
 *
 * Responsibilities:
 *   - Back button handling
 *   - Pass the universeUrl to the UniverseLoader to create the Fragment
 */
class UniverseSheetFragment : BottomSheetDialogFragment() {

    var webView: WebView? = null

    /**
     * Must be set before onViewCreated, because that is where it is handed to UniverseLoader.load;
     * the empty default is passed as is.
     */
    var universeUrl: String = ""
    /** Whether back, a tap outside or a drag may close the sheet; set before it is shown. */
    var dismissable = false
    /**
     * Becomes true only through the start callback and is never reset in this class.
     */
    var shown = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast throws ClassCastException if the base dialog is not a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener(
            BottomSheetShowListener(dialog, this, 2)
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_universe_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back button closes sheet
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the dialog's dispatcher is used; if there is no dialog, no back
            // handling is registered.
            val dispatcher = dialog?.onBackInvokedDispatcher
            if (dispatcher != null) {
                dispatcher.registerOnBackInvokedCallback(0, OnBackInvokedCallback { dismiss() })
            }
        } else {
            (dialog as ComponentDialog).onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        dismiss()
                    }
                }
            )
        }

        val callback = UniverseListener(
            onStartCallback = { _, _ -> shown = true }
        )
        val iframeController = UniverseLoader.load(
            url = universeUrl,
            fragmentManager = childFragmentManager,
            listener        = callback
        )

        // A failed transaction is ignored
        runCatching {
            // Replace swaps out any fragment already in universe_container; commit runs
            // asynchronously.
            childFragmentManager.beginTransaction()
                .replace(R.id.universe_container, iframeController.fragment)
                .commit()
        }
    }
}
