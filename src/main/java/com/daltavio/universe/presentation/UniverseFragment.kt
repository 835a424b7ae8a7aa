/*
 * Hosts a Capacitor bridge web view and connects it to a listener kept in a view model. Before the
 * base onCreate runs, the fragment turns the stored url and the global allowed navigations into its
 * CapConfig and keeps the global plugin instances, which load() hands to the Bridge it builds. Once
 * the view exists, it injects the bridge's script at document start and configures the web view
 * client, loading progress, error reporting and console logging.
 * It then forwards scroll, start, resume and destroy events to the listener. The url field is
 * cleared when the view is destroyed, and clearWebViewCache wipes storage, history and cookies on
 * the UI thread.
 */
package com.daltavio.universe.presentation

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.fragment.app.viewModels
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeFragment
import com.getcapacitor.CapConfig
import com.getcapacitor.Plugin
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener
import com.daltavio.universe.utils.UniverseWebViewHelper
import universe.webview.UniverseListenerViewModel

class UniverseFragment : BridgeFragment() {

    /**
     * Keeping the listener in a view model lets it survive configuration changes of the fragment;
     * universeListener and setupUniverseListener read and write it here.
     */
    private val vm: UniverseListenerViewModel by viewModels()
    /**
     * Must be set before onCreate to reach loadUrl; it is reset to null in onDestroyView, so a
     * recreated view reports an empty url unless it is set again.
     */
    var url: String? = null

    companion object {
        /**
         * Tag for logging messages.
         */
        private const val TAG = "UniverseFragment"
    }

    private fun clearUrl() {
        url = null
    }

    fun clearWebViewCache() {
        // Does nothing when the bridge or its web view is not available, because getWebView
        // returns null in that case.
        getWebView()?.let { webView ->
            UniverseLogger.clearCache()
            // Failures are swallowed by runCatching; the clearing is posted to the UI thread
            // because WebView methods must run there, and it is skipped when the fragment has no
            // activity.
            webView.runCatching {
                activity?.runOnUiThread {
                    // Wipe web storage, cache, history, form data and cookies
                    WebStorage.getInstance().deleteAllData()
                    clearCache(true)
                    clearHistory()
                    clearFormData()
                    CookieManager.getInstance().apply {
                        // A null callback means the removal result is not reported; flush then
                        // persists the emptied cookie store.
                        removeAllCookies(null)
                        flush()
                    }
                }
            }
        }
    }

    private external fun loadJsInterface(
        webView: WebView,
        wvJsInterface: Any
    )

    /**
     * Called by onCreate with the stored url and allowed navigations: the Bridge built in load()
     * starts at this url.
     */
    private fun loadUrl(
        context: Context?,
        url: String,
        allowedNavigations: Array<String>?
    ) = setConfig(CapConfig.Builder(context).setServerUrl(url).setAllowNavigation(allowedNavigations).create())

    /** The plugin instances that load() registers on the Bridge. */
    private var pluginInstances = listOf<Plugin>()

    private fun registerPlugins(plugins: List<Any>) {
        pluginInstances = plugins.filterIsInstance<Plugin>()
    }

    /** The config given to setConfig, which load() hands to the Bridge. */
    private var capConfig: CapConfig? = null

    /** The bridge that push messages and tokens went to before this container's push plugin loaded. */
    private var pushBridge: Bridge? = null

    /** Builds the Bridge as the base class does, with the plugin instances registered in onCreate. */
    override fun load(savedInstanceState: Bundle?) {
        pushBridge = PushNotificationsPlugin.staticBridge
        bridge = Bridge.Builder(this)
            .setInstanceState(savedInstanceState)
            .setConfig(capConfig)
            // An instance that another container's bridge has loaded (the shared auth, push and
            // analytics plugins, or the plugins a sheet takes from UniverseGlobal) is replaced by a
            // new one of its class, so each bridge loads and destroys plugins of its own.
            .addPluginInstances(pluginInstances.map { if (it.bridge == null) it else it.javaClass.getDeclaredConstructor().newInstance() })
            .create()
        keepRunning = bridge.shouldKeepRunning()
    }

    val universeListener: UniverseListener?
        get() = vm.listener

    fun setupUniverseListener(universeListener: UniverseListener?) {
        vm.listener = universeListener
    }

    /**
     * Sets up a WebView with the Capacitor bridge, the listener's loading callback, a web view
     * client built from [callback] and the listener's console log callback.
     *
     * @param callback A lambda function handed to the web view client.
     * This lambda takes two parameters:
     * - A [String].
     * - An [Int].
     */
    private fun setupWebView(
        webView: WebView,
        callback: (String, Int) -> Unit
    ) {
        // The fragment's bridge is passed both to the helper and to the client factory, so both
        // clients act on the same bridge; the listener's callbacks are null when no listener is
        // set.
        UniverseWebViewHelper.setupWebview(
            webview = webView,
            bridge = bridge,
            onLoadingCallback = universeListener?.onLoadingCallback,
            wvClient = UniverseWebViewHelper.wvClient(bridge, callback),
            onConsoleLog = universeListener?.onConsoleLog
        )
    }

    private fun patchJSInjection() {
        try {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                // Reflection finds the bridge's getJSInjector method by name; single throws if no
                // method or more than one matches, and the catch below only logs that.
                val getJSInjector = bridge::class.java.declaredMethods.single { it.name == "getJSInjector" }
                getJSInjector.isAccessible = true
                val injector = getJSInjector.invoke(bridge)
                val getScriptString = injector!!::class.java.declaredMethods.single { it.name == "getScriptString" }
                val injectorString = getScriptString.invoke(injector) as String
                val allowlist =
                    bridge.config.allowNavigation.map { "https://${it.replace("^https?://|/\\*$".toRegex(), "")}" }.toSet()
                // Registers the bridge's script to run at document start only in frames whose
                // origin matches the allowlist.
                WebViewCompat.addDocumentStartJavaScript(bridge.webView, injectorString, allowlist)
            }
        } catch (ex: Exception) {
            // Any failure, including an unsupported lookup, is only logged and leaves the web view
            // without the document-start script.
            Log.e(TAG, ex.message ?: "")
        }

    }

    override fun addPlugin(plugin: Class<out Plugin>?) {
        super.addPlugin(plugin)
    }

    /**
     * Reading bridge.webView can throw while the bridge is not set up, so any failure becomes
     * null.
     */
    fun getWebView(): WebView? = runCatching { bridge.webView }.getOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        // These calls run before super.onCreate, so the url and plugin list must be set before the
        // base class's creation logic runs.
        url?.let {
            loadUrl(context, it, UniverseGlobal.allowedNavigations)
        }

        // Registering plugin to Capacitor Bridge
        UniverseGlobal.plugins?.let { plugins ->
            plugins.map {
                // Only logs each plugin's class name; the list produced by map is discarded.
                UniverseLogger.registerPlugin(it::class.java.simpleName)
            }
            registerPlugins(plugins)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A closed sheet hands push messages and tokens back to the container that had them before.
        if (PushNotificationsPlugin.staticBridge === bridge) PushNotificationsPlugin.staticBridge = pushBridge
        // The listener is notified only after the base class has finished its own teardown.
        universeListener?.onDestroyCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearUrl()
    }

    override fun onResume() {
        super.onResume()
        universeListener?.onResumeCallback?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base view setup so that the bridge can be read; if it is not ready, the
        // failure is only logged.
        patchJSInjection()
        getWebView()?.apply {
            setupWebView(
                webView = this,
                callback = { message, errorCode ->
                    UniverseLogger.error(message, errorCode)
                    universeListener?.onErrorCallback?.invoke(getWebView()?.url ?: url.orEmpty(), message, errorCode)
                }
            )
            // Forward the current scroll offsets to the listener
            setOnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                universeListener?.onScrollCallback?.invoke(scrollX, scrollY)
            }
        }
        UniverseLogger.loadingUrl(url)
        // A null url reaches the listener as an empty string, and the web view argument is null if
        // the bridge is unavailable.
        universeListener?.onStartCallback?.invoke(
            url ?: "",
            getWebView() ?: return
        )
    }

    override fun setConfig(config: CapConfig?) {
        capConfig = config
        super.setConfig(config)
    }
}
