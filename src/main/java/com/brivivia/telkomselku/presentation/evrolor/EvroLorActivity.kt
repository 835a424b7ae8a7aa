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
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsLogger
import app.auth.EvroLorViewModel
import app.push.PushTopicManager
import android.webkit.URLUtil
import app.auth.EvroLorEventHandler
import app.auth.DialogDismissListener
import app.auth.resetBackPressAfterDelay
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltavio.universe.config.IframeController
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.events.UniverseEventBus
import com.brivivia.telkomselku.R
import common.bindState
import databinding.ActivityWebviewBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ui.events.AuthErrorType
import ui.events.ConnectionError
import ui.events.EvroLorAction
import ui.events.ReloadPageAction
import ui.events.OnLoadUrl
import ui.events.RetryAction
import java.util.Locale

@Suppress("DEPRECATION")
class EvroLorActivity : AppCompatActivity() {

    // --- Properties ---
    val viewModel: EvroLorViewModel by viewModel()

    /**
     * Nullable so onDestroy can drop the view tree; code that runs between setContentView and
     * onDestroy dereferences it with !!.
     */
    var binding: ActivityWebviewBinding? = null
    /**
     * Back asks the container's page first when this is set; while it is null, back goes straight
     * to the two-press exit.
     */
    var iframeController: IframeController? = null
    /**
     * Target of URL loads and visibility and background changes from the state collectors; every
     * use is null-safe, so these updates are skipped while it is unset.
     */
    var webView: WebView? = null
    /**
     * Set by the first back press that the iframe does not consume; a second press while it is
     * true finishes the activity. It is cleared by the timer in finishJob or by a Home event from
     * the event bus.
     */
    var backPressedOnce: Boolean = false
    /**
     * Holds the pending reset timer, so a new first press cancels the old timer and restarts the
     * full 2000 ms window.
     */
    private var finishJob: Job? = null
    /**
     * Guard that lets subscribeTopics run once until a granted permission result clears it;
     * without it every onResume would repeat the prompt or the topic update.
     */
    var notificationsRequested = false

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
                        if (!handleBackPress()) {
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
        // Only one of the two URIs is filled. With action OPEN_DEEPLINK_NOTIFICATION, cachedUri
        // is null and cachedLoginUri comes from the "url" extra; any other launch uses the intent
        // data.
        viewModel.cachedUri = if (action != "OPEN_DEEPLINK_NOTIFICATION") intent?.data else null
        viewModel.cachedLoginUri = if (action == "OPEN_DEEPLINK_NOTIFICATION") {
            val urlExtra = intent.getStringExtra("url")
            // The extra is parsed only when it is non-null and URLUtil.isValidUrl accepts it;
            // otherwise cachedLoginUri stays null.
            if (URLUtil.isValidUrl(urlExtra) && urlExtra != null) Uri.parse(urlExtra) else null
        } else {
            null
        }

        // setContentView runs before the collectors start because they touch binding views and the
        // window.
        binding?.let {
            setContentView(it.root)
            setImmersiveMode(true)
            applyThemeColor(ResourcesCompat.getColor(resources, R.color.status_bar_evrolor, null))
            observeState()
            setupSwipeRefresh()

            // Initial trigger
            viewModel.handleAction(AuthErrorType)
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
        // handleBackPress returns true.
        if (!handleBackPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val isFromPush = intent.action == "OPEN_DEEPLINK_NOTIFICATION"
        // Push intents carry the URL in the "url" extra, and other intents carry it as data.
        val urlToLoad: String? = if (isFromPush) intent.getStringExtra("url") else intent.data?.toString()

        if (!urlToLoad.isNullOrBlank() && URLUtil.isValidUrl(urlToLoad)) {
            // The second argument is true for deep links and false for push URLs. A push with a
            // blank or rejected URL falls through to the config URL below.
            viewModel.handleAction(OnLoadUrl(urlToLoad, !isFromPush))
        } else if (isFromPush) {
            // The configured URL is a fallback only for push intents; a non-push intent with no
            // usable data is ignored.
            val fallback = viewModel.uiState.value.configState?.url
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
        // no new prompt appears while this instance lives. An empty grantResults array (a cancelled
        // request) counts as a denial.
        if (requestCode == 10101 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // Permission granted: let the topic subscription run again
            notificationsRequested = false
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
            viewModel.handleAction(ReloadPageAction)
        }
    }

    private fun observeState() {
        // Each collector maps one field, and distinctUntilChanged means a view is touched only
        // when that field changes, not on every state emission.
        val state = viewModel.uiState
        bindState(state.map { it.events }.distinctUntilChanged(), EvroLorEventHandler(this, 9))
        bindState(state.map { it.isLoading }.distinctUntilChanged(), EvroLorEventHandler(this, 11))
        bindState(
            state.map { it.configState }.filterNotNull().filter { it.showUpdate }
                .map { Pair(it.forceUpdate, it.showUpdate) }.distinctUntilChanged(),
            EvroLorEventHandler(this, 12),
        )
        bindState(state.map { it.currentLoadingProgress }.distinctUntilChanged(), EvroLorEventHandler(this, 13))
        bindState(state.map { it.statusBarIsLight }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 0))
        bindState(state.map { it.statusBarHexColor }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 1))
        bindState(state.map { it.headerBackgroundIsLight }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 2))
        bindState(state.map { it.headerBackgroundHexColor }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 3))
        bindState(state.map { it.titleText }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 4))
        bindState(state.map { it.titleHexColor }.filterNotNull().distinctUntilChanged(), EvroLorEventHandler(this, 5))

        // A callback URL is loaded; a Home event resets the exit window.
        bindState(UniverseEventBus.events) { event ->
            when (event) {
                UniverseEvent.OnHomePressAtHome -> {
                    // Reset exit flag when navigating to Home
                    backPressedOnce = false
                }
                is UniverseEvent.OpenCallbackUrl -> EvroLorEventHandler(this, 10)(event)
            }
        }
    }

    // --- Logic ---

    fun handleBackPress(): Boolean {
        // The iframe handled the back press itself; before the container loads there is none to ask
        if (iframeController?.goBackAction?.invoke() == true) {
            return false
        }

        if (backPressedOnce) {
            // Second click: Exit app
            finish()
            return true
        }

        // First click: Show toast and set flag
        backPressedOnce = true
        Toast.makeText(this, getString(R.string.language_tap_back_button), Toast.LENGTH_SHORT).show()

        // Reset flag after 2000ms if no second click
        finishJob?.cancel()
        // For example, a press at 0 s sets the flag and a press at 1.5 s finishes the activity. A
        // press at 2.5 s instead starts a new window with another toast.
        finishJob = lifecycleScope.launch { resetBackPressAfterDelay() }

        return false
    }

    /**
     * Sets the notification bar color
     */
    fun applyThemeColor(color: Int) {
        // runOnUiThread runs the block at once when called on the main thread, so runCatching
        // catches its errors there. From other threads the block is posted.
        runCatching {
            runOnUiThread {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = color
                }
            }
        }
    }

    private fun subscribeTopics() {
        if (notificationsRequested) return
        notificationsRequested = true
        val language = Locale.getDefault().language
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
        PushTopicManager.ensureInitialized()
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
    fun setImmersiveMode(enabled: Boolean) {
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

    fun showErrorDialog(errorType: AuthErrorType) {
        // Stops dialogs from stacking: while state marks a dialog as shown, new errors are
        // ignored. The flag is set below, after show().
        if (viewModel.uiState.value.isErrorConnectionDialogShown) return

        runCatching {
            // Connection errors and other errors use different resources; first is the title and
            // second is the message.
            val logState = if (errorType == ConnectionError) {
                Pair(R.string.txt_error_connection_title, R.string.txt_error_connection_message)
            } else {
                Pair(R.string.txt_error_api_title, R.string.txt_error_api_message)
            }
            val isConnectionError = errorType is ConnectionError

            logErrorDialog(isConnectionError)

            MaterialAlertDialogBuilder(this).apply {
                setTitle(logState.first)
                setMessage(logState.second)
                // Retry sends the original error type back to the view model.
                setPositiveButton(R.string.txt_retry) { _, _ ->
                    viewModel.handleAction(RetryAction(errorType))
                }
                // Runs however the dialog closes, including after the retry button, so a retry
                // also sends ErrorDialogDismissed.
                setOnDismissListener(DialogDismissListener(this@EvroLorActivity, isConnectionError, 0))
            }.create().show()

            // Set only after show() returns; if building the dialog throws, runCatching swallows
            // the error and the flag is not set.
            viewModel.handleAction(EvroLorAction(true))
        }
    }

    companion object {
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
