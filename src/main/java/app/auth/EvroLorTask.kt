/*
 * A Runnable that carries two references and, on run, casts them to the types the chosen kind
 * expects: kind 0 parses a colour and applies it as the activity's theme colour. A reference of
 * the wrong type only fails at run time, with a ClassCastException.
 */
package app.auth

import android.graphics.Color
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class EvroLorTask(val kind: Int, val value: Any?, val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // parseColor throws IllegalArgumentException for text it does not recognise, such
                // as a hex colour with the wrong number of digits.
                val color = Color.parseColor(value as String)
                (target as EvroLorActivity).applyThemeColor(color)
            }
        }
    }
}
