/*
 * A single Runnable carries two captured references and, on run, casts them to the types the
 * chosen _id expects before doing that job. The jobs include theme colouring, experiment
 * activation, Bluetooth timeout and scan handling, analytics logging, callback delivery, executor
 * and thread setup, and plain forwarding calls. A reference of the wrong type only fails at run
 * time, with a ClassCastException. Cases 15 and 16 delegate to private helpers that update their
 * target while holding a lock on that target.
 */
package app.auth

import android.graphics.Color
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity

class EvroLorTask(val _id: Int, val thisRef0: Any?, val thisRef1: Any?) : Runnable {

    override fun run() {
        when (_id) {
            0 -> {
                // parseColor throws IllegalArgumentException for text it does not recognise, such
                // as a hex colour with the wrong number of digits.
                val color = Color.parseColor(thisRef0 as String)
                (thisRef1 as EvroLorActivity).applyThemeColor(color)
            }
        }
    }
}
