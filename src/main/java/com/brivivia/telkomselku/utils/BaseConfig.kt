package com.brivivia.telkomselku.utils

/**
 * The app's settings that the code reads. Base URLs keep their placeholder hosts, unless the
 * setting `app.server` (a system property, e.g. `-Dapp.server=http://127.0.0.1:8080`) names another
 * origin: then every base URL points there, with its own path kept.
 */
object BaseConfig {

    /** The older screens' API (`ApiManager`): its base URL. */
    @JvmStatic
    val legacyApiUrl: String get() = url("https://lite.api.example/")

    /** [url] with its scheme, host and port replaced by the `app.server` setting, when there is one. */
    @JvmStatic
    fun url(url: String): String {
        val server = System.getProperty("app.server")?.trimEnd('/') ?: return url
        val path = Regex("^[a-z]+://[^/]+").replaceFirst(url, "")
        return server + path
    }
}
