/*
 * Back on the login sheet: steps back through the sheet's web history, then dismisses the sheet.
 * kind is the variant its caller passes; the login sheet is the only one.
 */
package app.universe

import androidx.activity.OnBackPressedCallback

class SheetBackPressedCallback(kind: Int, private val sheet: UniverseSheetFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val webView = sheet.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            sheet.dismissAllowingStateLoss()
        }
    }
}
