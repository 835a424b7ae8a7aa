/*
 * Hosts a web page in a full-screen activity whose views, dialogs and status bar follow the state
 * of a view model. onCreate stores a deep-link or push-notification URI from the launching intent
 * in the view model, inflates the layout and starts collectors that apply each distinct state
 * field to the screen. onNewIntent turns later intents into load-URL actions. Back presses go
 * first to the iframe controller and then through a two-press exit window kept in shared fields.
 * Each resume tries to subscribe to a language-specific push topic, asking for the notification
 * permission first where the platform needs it.
 */
package com.brivivia.telkomselku.presentation.evrolor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.webkit.WebView
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsLogger
import app.auth.EvroLorViewModel
import app.push.PushTopicManager
import com.bumptech.glide.c_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltavio.universe.config.IframeController
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.events.UniverseEventBus
import com.brivivia.telkomselku.R
import common.bindState
import databinding.ActivityWebviewBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ui.events.AuthErrorType
import ui.events.ConnectionError
import ui.events.ErrorDialogDismissed
import ui.events.OnLoadUrl
import ui.events.RetryAction
import ui.events.SetErrorConnectionDialogVisibilityAction
import java.util.Locale

@Suppress("DEPRECATION")
class EvroLorActivity : AppCompatActivity() {

    // --- Properties ---
    private val viewModel: EvroLorViewModel by viewModels()

    /**
     * Nullable so onDestroy can drop the view tree; code that runs between setContentView and
     * onDestroy dereferences it with !!.
     */
    private var binding: ActivityWebviewBinding? = null
    /**
     * Back handling continues only when this is set; while it is null, handleBackNavigation
     * returns false at once, so neither the back callback nor onBackPressed closes the screen.
     */
    private var iframeController: IframeController? = null
    /**
     * Target of URL loads and visibility and background changes from the state collectors; every
     * use is null-safe, so these updates are skipped while it is unset.
     */
    private var webView: WebView? = null
    /**
     * Set by the first back press that the iframe does not consume; a second press while it is
     * true finishes the activity. It is cleared by the timer in finishJob or by a Home event from
     * the event bus.
     */
    private var exitOnNextClick: Boolean = false
    /**
     * Holds the pending reset timer, so a new first press cancels the old timer and restarts the
     * full 2000 ms window.
     */
    private var finishJob: Job? = null
    /**
     * Guard that lets subscribeTopics run once until a granted permission result clears it;
     * without it every onResume would repeat the prompt or the topic update.
     */
    private var isNotificationPermissionAsked = false

    // --- Lifecycle ---

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 back gestures arrive through this dispatcher; on older versions
            // onBackPressed runs the same logic.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                object : OnBackInvokedCallback {
                    override fun onBackInvoked() {
                        // A false result means the press was absorbed by the iframe or by the
                        // first press of the exit window, so nothing more happens.
                        if (!handleBackNavigation()) {
                            return
                        } else {
                            finish()
                        }
                    }
                },
            )
        }

        binding = ActivityWebviewBinding.inflate(layoutInflater)

        val action = intent.action
        // Only one of the two URIs is filled. With action OPEN_DEEPLINK_NOTIFICATION, deeplinkUri
        // is null and notificationUri comes from the "url" extra; any other launch uses the intent
        // data.
        viewModel.deeplinkUri = if (action != "OPEN_DEEPLINK_NOTIFICATION") intent?.data else null
        viewModel.notificationUri = if (action == "OPEN_DEEPLINK_NOTIFICATION") {
            val urlExtra = intent.getStringExtra("url")
            // The extra is parsed only when it is non-null and c_2.x returns true for it;
            // otherwise notificationUri stays null.
            if (c_2.x(urlExtra) && urlExtra != null) Uri.parse(urlExtra) else null
        } else {
            null
        }

        // setContentView runs before the collectors start because they touch binding views and the
        // window.
        binding?.let {
            setContentView(it.root)
            setImmersiveMode(true)
            setStatusBarColor(ResourcesCompat.getColor(resources, 2131034167, null))
            observeState()
            setupSwipeRefresh()

            // Initial trigger
            viewModel.handleAction(ui.events.ActionRequestError)
        }
    }

    /**
     * Clears ViewBinding references when the Activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onBackPressed() {
        // Same logic as the Android 13 callback; super, which closes the activity, runs only when
        // handleBackNavigation returns true.
        if (!handleBackNavigation()) {
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val isFromPush = intent.action == "OPEN_DEEPLINK_NOTIFICATION"
        // Push intents carry the URL in the "url" extra, and other intents carry it as data.
        val urlToLoad: String? = if (isFromPush) intent.getStringExtra("url") else intent.data?.toString()

        if (!urlToLoad.isNullOrBlank() && c_2.x(urlToLoad)) {
            // The second argument is true for deep links and false for push URLs. A push with a
            // blank or rejected URL falls through to the config URL below.
            viewModel.handleAction(OnLoadUrl(urlToLoad, !isFromPush))
        } else if (isFromPush) {
            // The configured URL is a fallback only for push intents; a non-push intent with no
            // usable data is ignored.
            val fallback = viewModel.state.value.configState?.url
            if (!fallback.isNullOrBlank()) {
                viewModel.handleAction(OnLoadUrl(fallback, false))
            } else {
                Log.e("EvroLor", "No valid URL to load from push or config")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but the flag checked in subscribeTopics stops repeats.
        subscribeTopics()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 10101 matches the request code used in subscribeTopics. A denial leaves the flag set, so
        // no new prompt appears while this instance lives. An empty grantResults array also
        // passes, because all on an empty array is true.
        if (requestCode == 10101 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // Permission granted: let the topic subscription run again
            isNotificationPermissionAsked = false
            // With the flag cleared and the permission granted, subscribeTopics takes the
            // topic-update branch.
            subscribeTopics()
        }
    }

    // --- Private Initialization ---

    private fun setupSwipeRefresh() {
        // Pull-to-refresh only sends an action; the spinner is turned off by the isRefreshing
        // collector.
        binding!!.layoutSwipeRefresh.setOnRefreshListener {
            viewModel.handleAction(ui.events.OnRefresh)
        }
    }

    private fun observeState() {
        // Each collector maps one field, and distinctUntilChanged means a view is touched only
        // when that field changes, not on every state emission.
        bindState(
            viewModel.state
                .map { it.isRefreshing }
                .distinctUntilChanged(),
        ) { isRefreshing ->
            binding!!.layoutSwipeRefresh.isRefreshing = isRefreshing
        }

        // Observe immersive mode
        bindState(
            viewModel.state
                .map { it.isImmersiveMode }
                .distinctUntilChanged(),
        ) { isImmersive ->
            setImmersiveMode(isImmersive)
        }

        // Null error types are dropped, and the same error twice in a row opens no second dialog
        // unless a different value comes between them.
        bindState(
            viewModel.state
                .map { it.errorType }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { errorType ->
            showErrorDialog(errorType)
        }

        bindState(
            viewModel.state
                .map { it.statusBarColor }
                .distinctUntilChanged(),
        ) { color ->
            setStatusBarColor(color)
        }

        // Observe WebView visibility and clear background when shown
        bindState(
            viewModel.state
                .map { it.isWebViewVisible }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { isVisible ->
            webView?.isVisible = isVisible
            // Only clear background when WebView becomes VISIBLE (not when hidden)
            // to avoid painting white during error / loading screens
            if (isVisible) {
                webView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        }

        // Because of distinctUntilChanged, emitting the same URL again does not reload the page.
        bindState(
            viewModel.state
                .map { it.urlToLoad }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { url ->
            webView?.loadUrl(url)
        }

        bindState(
            viewModel.state
                .map { it.isLoading }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { isLoading ->
            binding!!.iframeLoadingProgressBar.isVisible = isLoading
        }

        // This collector only logs the analytics event: true is reported as "force" and false as
        // "optional".
        bindState(
            viewModel.state
                .map { it.forceUpdate }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { force ->
            logUpdateDialog(force)
        }

        bindState(
            viewModel.state
                .map { it.showExitToast }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { show ->
            if (show) {
                Toast.makeText(this, getString(R.string.language_tap_back_button), Toast.LENGTH_SHORT).show()
                viewModel.handleAction(ui.events.ClearEvent) // Reset the trigger
            }
        }

        // Observe navigation events
        bindState(
            viewModel.state
                .map { it.shouldNavigateToMainMenu }
                .filterNotNull()
                .distinctUntilChanged(),
        ) { shouldNavigate ->
            if (shouldNavigate) {
                finish()
            }
        }

        // Only OnHomePressAtHome is acted on, and every other event is ignored.
        bindState(UniverseEventBus.events) { event ->
            when (event) {
                UniverseEvent.OnHomePressAtHome -> {
                    // Reset exit flag when navigating to Home
                    exitOnNextClick = false
                    viewModel.handleAction(ui.events.ClearEvent)
                }
                else -> Unit
            }
        }
    }

    // --- Logic ---

    private fun handleBackNavigation(): Boolean {
        val controller = iframeController ?: return false
        // The iframe handled the back press itself
        if (controller.goBackAction.invoke()) {
            return false
        }

        if (exitOnNextClick) {
            // Second click: Exit app
            finish()
            return true
        }

        // First click: Show toast and set flag
        exitOnNextClick = true
        Toast.makeText(this, getString(R.string.language_tap_back_button), Toast.LENGTH_SHORT).show()

        // Reset flag after 2000ms if no second click
        finishJob?.cancel()
        // For example, a press at 0 s sets the flag and a press at 1.5 s finishes the activity. A
        // press at 2.5 s instead starts a new window with another toast.
        finishJob = lifecycleScope.launch {
            delay(2000)
            exitOnNextClick = false
        }

        return false
    }

    /**
     * Sets the notification bar color
     */
    private fun setStatusBarColor(color: Int) {
        // runOnUiThread runs the block at once when called on the main thread, so runCatching
        // catches its errors there. From other threads the block is posted.
        runCatching {
            runOnUiThread {
                if (Build.VERSION.SDK_INT >= 21) {
                    window.statusBarColor = color
                }
            }
        }
    }

    private fun subscribeTopics() {
        if (isNotificationPermissionAsked) return
        isNotificationPermissionAsked = true
        val language = java.util.Locale.getDefault().language
        // "in" is the older Java code for Indonesian, so both codes map to id. Any other language,
        // such as "fr", falls back to en.
        val topicLang = when (language.lowercase()) {
            "id", "in" -> "id"
            "zh" -> "zh"
            "en" -> "en"
            else -> "en" // fallback
        }
        val topicsSub = listOf("all_$topicLang")
        // All three language topics are passed for unsubscription, including the one being
        // subscribed. An Indonesian device, for example, sends all_id to subscribe and all three
        // to unsubscribe.
        val topicsUnSub = listOf("all_en", "all_id", "all_zh")
        PushTopicManager.init()
        // From Android 13, without POST_NOTIFICATIONS the topic update waits for
        // onRequestPermissionsResult; older versions need no runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // Topics are updated once the permission result arrives
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10101)
        } else {
            PushTopicManager.updateTopicSubscriptions(
                topicsSub,
                topicsUnSub,
                { Log.d("EvroLor", "Push topics updated") },
                { Log.e("EvroLor", "Push topics update failed") },
            )
        }
    }

    // Toggles dark status bar icons (light status bar appearance)
    private fun setImmersiveMode(enabled: Boolean) {
        // true turns on the light status bar appearance, which gives dark icons, and false clears
        // it. Android 11 and later use the insets controller, while older versions use
        // systemUiVisibility flags.
        window.decorView.apply {
            if (enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The mask argument limits the change to this single appearance bit.
                    windowInsetsController?.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    )
                } else {
                    @Suppress("DEPRECATION", "InlinedApi")
                    systemUiVisibility =
                        systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    windowInsetsController?.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    )
                } else {
                    @Suppress("DEPRECATION", "InlinedApi")
                    systemUiVisibility =
                        systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }
    }

    // --- State Handling ---

    private fun showErrorDialog(errorType: AuthErrorType) {
        // Stops dialogs from stacking: while state marks a dialog as shown, new errors are
        // ignored. The flag is set below, after show().
        if (viewModel.state.value.isErrorConnectionDialogShown) return

        runCatching {
            // Connection errors and other errors use different resources; first is the title and
            // second is the message.
            val logState = if (errorType == ConnectionError) {
                Pair(2131820633, 2131820632)
            } else {
                Pair(2131820631, 2131820630)
            }
            val isConnectionError = errorType is ConnectionError

            logErrorDialog(isConnectionError)

            MaterialAlertDialogBuilder(this).apply {
                setTitle(logState.first)
                setMessage(logState.second)
                // Retry sends the original error type back to the view model.
                setPositiveButton(2131820583) { _, _ ->
                    viewModel.handleAction(RetryAction(errorType))
                }
                // Runs however the dialog closes, including after the retry button, so a retry
                // also sends ErrorDialogDismissed.
                setOnDismissListener {
                    viewModel.handleAction(ErrorDialogDismissed(isConnectionError))
                }
            }.create().show()

            // Set only after show() returns; if building the dialog throws, runCatching swallows
            // the error and the flag is not set.
            viewModel.handleAction(SetErrorConnectionDialogVisibilityAction(true))
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0

        @JvmStatic
        fun logErrorDialog(isErrorConnection: Boolean) {
            val description = if (isErrorConnection) {
                "Error Connection Dialog Visible"
            } else {
                "Error API Dialog Visible"
            }

            // Both helpers log the same event name and differ only in their bundle parameters.
            AnalyticsLogger.getInstance().logEvent(
                "app_interaction",
                Bundle().apply {
                    putString("description", description)
                },
            )
        }

        @JvmStatic
        fun logUpdateDialog(mandatory: Boolean) {
            AnalyticsLogger.getInstance().logEvent(
                "app_interaction",
                Bundle().apply {
                    putString("description", "Update dialog visible")
                    putString("type", if (mandatory) "force" else "optional")
                },
            )
        }
    }
}
