/*
 * Starts the default Firebase app with the options from BaseConfig, once: a later call returns the
 * app already started, as FirebaseApp.initializeApp(Context) does with options from resources.
 */
package appsetup

import android.content.Context
import com.brivivia.telkomselku.utils.BaseConfig
import com.google.firebase.FirebaseApp

object FirebaseAppProvider {
    @JvmStatic
    fun initialize(context: Context): FirebaseApp =
        FirebaseApp.getApps(context).firstOrNull { it.name == FirebaseApp.DEFAULT_APP_NAME }
            ?: FirebaseApp.initializeApp(context, BaseConfig.firebaseOptions)
}
