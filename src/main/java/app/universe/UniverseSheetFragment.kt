/*
 * Shows a bottom sheet dialog that hosts content loaded by UniverseLoader. onCreate copies the
 * arguments into a UniverseSheetViewModel, and the show listener sizes the sheet from the lazy
 * fullScreen flag. onViewCreated installs back handling, loads content for the stored URL and
 * plugins, and adds it to flContent through the child fragment manager. onDestroy clears
 * UniverseGlobal.authenticationIsLoading.
 */
package app.universe

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.brivivia.telkomselku.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener
import com.daltavio.universe.wiring.UniverseLoader

class UniverseSheetFragment : BottomSheetDialogFragment() {
    var webView: WebView? = null
    /**
     * Built unsynchronized (NONE) on first access, and viewModel takes its store, factory and
     * extras from this one owner.
     */
    private val lazyOwner = lazy(
        LazyThreadSafetyMode.NONE,
        SheetTypeLambda(this, 1)
    )
    /**
     * Resolved on the first getState(), and the ViewModel lives in the store of the lazyOwner
     * value.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel = ViewModelLazy(
        UniverseSheetViewModel::class, ViewModelStoreLambda(lazyOwner, 0) as () -> ViewModelStore,
        { defaultViewModelProviderFactory }, ViewModelStoreLambda(lazyOwner, 1) as () -> CreationExtras
    )
    val sheetSize = "full"
    /**
     * Computed once on first read, and both the show listener and onViewCreated cast it to
     * Boolean.
     */
    val fullScreen =
        lazy(SheetTypeLambda(this, 0))

    fun getState(): UniverseSheetViewModel {
        return viewModel.value
    }

    override fun getTheme(): Int {
        return R.style.LoginSheetDialog
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the view model keeps its current values, and missing keys default to
        // an empty URL and a non-dismissible sheet.
        val args = getArguments()
        if (args != null) {
            getState().url = args.getString("url", "")
            getState().isDismissible = args.getBoolean("isDismissible", false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(BottomSheetShowListener(dialog as BottomSheetDialog, this, 0))
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        // On API 33 and later the back gesture goes through OnBackInvokedDispatcher. Older
        // versions use the dialog's OnBackPressedDispatcher, whose callback is removed when the
        // view lifecycle is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.getOnBackInvokedDispatcher()?.let { dispatcher ->
                dispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    OnBackInvokedCallback { SheetBackPressedCallback(1, this).handleOnBackPressed() }
                )
            }
        } else{
            (dialog as ComponentDialog).onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), SheetBackPressedCallback(0,this))

        }
        val materialCardView:MaterialCardView = view.findViewById<MaterialCardView>(R.id.constraintLayout2)!!
        // A full-screen sheet gets square corners, and any failure setting the radius is swallowed
        // instead of crashing.
        if(fullScreen.value as Boolean){
           runCatching {
               materialCardView.radius = 0f
           }
        }

        // Combines the view model's URL and plugins with the process-wide navigation, WebView and
        // auth settings.
        val universeFragment = UniverseLoader.load(
            getState().url,
            UniverseListener({ _, webView -> this.webView = webView }),
            getState().plugins,
            getChildFragmentManager(),
            UniverseGlobal.allowedNavigations,
            UniverseGlobal.webViewProvider,
            UniverseGlobal.authProvider,
            )
         // runCatching swallows any failure in the transaction, leaving flContent empty without an
         // error.
         runCatching {
             val fragmentManager = getChildFragmentManager()
             val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.flContent, universeFragment.fragment)
            transaction.commit()
        }
    }

    override fun onDestroy() {
        // Reset before the superclass teardown, however the sheet was closed.
        UniverseGlobal.authenticationIsLoading = false
        super.onDestroy()
    }
}
