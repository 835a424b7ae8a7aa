package prefs

import android.content.Context
import android.content.SharedPreferences

/** The private preferences file that holds the payment transaction (PaymentPlugin), and whether it is stored encrypted. */
object SecurePrefs {

    /** Whether PaymentPlugin seals the stored transaction with AES-GCM. */
    @JvmField
    val encryptionEnabled = true

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE)
}
