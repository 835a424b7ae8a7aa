package com.brivivia.telkomselku.utils

import com.google.firebase.FirebaseOptions

/**
 * The app's settings that the code reads. The keys and client credentials are placeholders, to be
 * supplied for a real build. Base URLs keep their placeholder hosts, unless the setting
 * `app.server` (a system property, e.g. `-Dapp.server=http://127.0.0.1:8080`) names another
 * origin: then every base URL points there, with its own path kept.
 */
object BaseConfig {

    /** The older screens' API (`ApiManager`): its base URL. */
    @JvmStatic
    val legacyApiUrl: String get() = url("https://lite.api.example/")

    /** The public key under which the auth plugin stores and reads the session's tokens. */
    @JvmField
    val authPublicKey: String = "YOUR_AUTH_PUBLIC_KEY"

    /** AppsFlyer's dev key. */
    @JvmField
    val appsFlyerKey: String = "YOUR_APPSFLYER_DEV_KEY"

    /** The key that prefixes the lite config request. */
    @JvmField
    val internalApiKey: String = "YOUR_INTERNAL_API_KEY"

    /** The Firebase project's options (placeholders, as from its google-services file). */
    @JvmStatic
    val firebaseOptions: FirebaseOptions get() = FirebaseOptions.Builder()
        .setApplicationId("1:000000000000:android:0000000000000000")
        .setApiKey("YOUR_FIREBASE_API_KEY")
        .setProjectId("your-firebase-project")
        .setGcmSenderId("000000000000")
        .build()

    /** The app's client id and secret at the CIAM identity server. */
    @JvmStatic
    fun getCIAMClientId(): String = "YOUR_CLIENT_ID"

    @JvmStatic
    fun getCIAMClientSecret(): String = "YOUR_CLIENT_SECRET"
    /** The secret that the secure preferences' key is derived from (`config.AppConfig`): a placeholder. */
    const val encryptionSecret = "ENCRYPTION_SECRET_PLACEHOLDER"

    /** [url] with its scheme, host and port replaced by the `app.server` setting, when there is one. */
    @JvmStatic
    fun url(url: String): String {
        val server = System.getProperty("app.server")?.trimEnd('/') ?: return url
        val path = Regex("^[a-z]+://[^/]+").replaceFirst(url, "")
        return server + path
    }
}
