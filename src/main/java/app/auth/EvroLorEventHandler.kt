/*
 * Routes callbacks from the embedded web container to a host activity. Each handler instance is a
 * function bound to one kind code. invoke casts its single argument to the type that kind expects,
 * then changes the activity's views, posts a Runnable to the UI thread, or forwards an action to
 * the view model. The auth-URI case builds more handlers of this same class and of sibling
 * callback classes, wires them into a listener bundle, loads the web container with a fixed plugin
 * list and attaches its fragment. Handled iframe events are then removed from the view-model
 * state.
 */
package app.auth

import android.animation.ObjectAnimator
import android.graphics.Color
import analytics.AnalyticsManager
import app.platform.shim.TrackEventProvider
import app.push.PushTopicManager
import app.universe.AuthHelper
import com.capacitorjs.plugins.app.AppPlugin
import com.capacitorjs.plugins.camera.CameraPlugin
import com.capacitorjs.plugins.geolocation.GeolocationPlugin
import com.capacitorjs.plugins.haptics.HapticsPlugin
import com.capacitorjs.plugins.preferences.PreferencesPlugin
import com.capacitorjs.plugins.share.SharePlugin
import com.capacitorjs.plugins.statusbar.StatusBarPlugin
import com.capacitorjs.plugins.toast.ToastPlugin
import com.getcapacitor.Plugin
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.interfaces.LogoutListener
import com.capacitorjs.plugins.network.NetworkPlugin
import com.daltavio.universe.plugin.payment.PaymentPlugin
import com.daltavio.universe.plugin.common.CommonPlugin
import com.daltavio.universe.plugin.device.DevicePlugin
import com.daltavio.universe.plugin.filesystem.FilesystemPlugin
import com.daltavio.universe.plugin.podcontroller.PodControllerPlugin
import com.capacitorjs.community.plugins.bluetoothle.BluetoothLe
import getcapacitor.community.contacts.ContactsPlugin
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.utils.UniverseListener
import com.daltavio.universe.wiring.UniverseLoader
import com.brivivia.telkomselku.R
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import app.landevia.MenuAction
import app.landevia.RedirectAction
import app.landevia.ReloadAction
import app.landevia.WebHandleAction
import iframe.events.AuthErrorEvent
import iframe.events.AuthErrorUpdate
import iframe.events.AuthStateUpdate
import iframe.events.AuthUriUpdate
import iframe.events.ClosePageEvent
import iframe.events.IframeEvent
import iframe.events.ShowReloadErrorEvent
import iframe.events.OpenIntentEvent
import iframe.events.ReloadEvent
import loader.LoaderOption
import tokenstore.TokenStorage
import app.evrolor.DismissClickListener
import app.evrolor.UiTaskRunnable
import app.evrolor.ViewUpdateRunnable
import app.login.LoginConfig
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ui.events.AuthErrorType
import ui.events.DoLogout
import ui.events.EvroLorUpdateAction
import ui.events.ReloadPageAction
import ui.events.OnLoadUrl
import ui.events.SetProgressAction

/**
 * Kind is fixed at construction and selects the branch for every call. An argument of a different
 * type than that branch casts to throws ClassCastException, and every kind above 13 falls into the
 * menu-action branch.
 */
class EvroLorEventHandler(
    private val activity: EvroLorActivity,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
    when (kind) {
    0 -> {
        val dark = arg as Boolean
        activity.setImmersiveMode(dark)
    }
    // Any exception from posting the task is swallowed by runCatching, so the caller never sees
    // it; kinds 2 to 5 behave the same way.
    1 -> {
        val mode = arg as String
        runCatching {
            activity.runOnUiThread(EvroLorTask(0, mode, activity))
        }
    }
    // Nothing is posted while binding is null, so theme changes that arrive before the view is
    // bound are dropped, not queued.
    2 -> {
        val dark = arg as Boolean
        activity.binding?.let { b ->
            runCatching {
                activity.runOnUiThread(MiniAppCloseThemer(b, dark))
            }
        }
    }
    3 -> {
        val mode = arg as String
        activity.binding?.let { b ->
            runCatching {
                activity.runOnUiThread(ViewUpdateRunnable(mode, b))
            }
        }
    }
    // Uses the same task class as kind 3, but with the binding first and the title second, and
    // that argument order picks which constructor runs.
    4 -> {
        val title = arg as String
        activity.binding?.let { b ->
            runCatching {
                activity.runOnUiThread(ViewUpdateRunnable(b, title))
            }
        }
    }
    5 -> {
        val color = arg as String
        if (activity.binding != null) {
            runCatching {
                // parseColor throws on text it cannot read, and runCatching absorbs that. So
                // "#FF0000" becomes 0xFFFF0000 and is applied, while a malformed string leaves the
                // bar unchanged.
                val int = Color.parseColor(color)
                activity.binding?.let { b ->
                    activity.runOnUiThread(UiTaskRunnable(int, 1, b))
                }
            }
        }
    }
    6 -> {
        // A null progress is reported as 0.
        val progress = arg as Int?
        activity.viewModel.handleAction(SetProgressAction(progress ?: 0))
    }
    7 -> {
        val callback = arg as LogoutListener
        activity.viewModel.handleAction(DoLogout(callback))
    }
    8 -> {
        activity.notificationsRequested = false
    }
    9 -> {
        val batch = arg as List<*>
        // Only the first event of the batch is handled per call, and an empty batch does nothing,
        // not even a state update. After the branch below, the handled event is removed from the
        // view-model's event list.
        val event = batch.firstOrNull() as IframeEvent?
        if (event != null) {
            when (event) {
                AuthErrorEvent -> activity.viewModel.handleAction(AuthErrorType)
                is AuthErrorUpdate -> activity.showErrorDialog(event.error)
                // For this event, ReloadPageAction goes to the error dialog, not to the view
                // model.
                ShowReloadErrorEvent -> activity.showErrorDialog(ReloadPageAction)
                is AuthUriUpdate -> {
                    val b = activity.binding
                    if (b != null) {
                        val frame = b.universeContainer
                        // The listener bundle reuses this class with kind 6 for progress, plus
                        // binder and callback instances with their own kind codes. Progress values
                        // from the container therefore flow into SetProgressAction.
                        val onStart = EvroLorBinder(activity, 0)
                        val onError = EvroLorWebCallback(activity, 0)
                        val onLoading = EvroLorEventHandler(activity, 6)
                        val onScroll = EvroLorBinder(activity, 1)
                        val listener = UniverseListener(
                            onStartCallback = onStart,
                            onErrorCallback = onError,
                            onLoadingCallback = onLoading,
                            onScrollCallback = onScroll,
                        )
                        val iframeState = activity.viewModel.uiState.value
                        val config = iframeState.configState

                        // These lookups are outside any runCatching. An uninitialised auth helper,
                        // push manager or analytics plugin throws out of invoke, and the container
                        // is never loaded.
                        val authPlugin = if (!AuthHelper.initialized) {
                            throw IllegalStateException("Auth is not initialized. Call init() first.")
                        } else {
                            AuthHelper.plugin ?: throw IllegalStateException("AuthPlugin is not initialized")
                        }
                        // The shared auth, push and analytics plugin instances come from their
                        // helpers, while every other entry is created fresh for this load.
                        val allPlugins = listOf<Plugin>(
                            authPlugin,
                            BluetoothLe(),
                            CommonPlugin(),
                            PaymentPlugin(),
                            ContactsPlugin(),
                            AppPlugin(),
                            CameraPlugin(),
                            DevicePlugin(),
                            GeolocationPlugin(),
                            NetworkPlugin(),
                            PreferencesPlugin(),
                            run {
                                // The order matters: the push plugin is read only after
                                // ensureInitialized returns.
                                PushTopicManager.ensureInitialized()
                                PushTopicManager.plugin
                                    ?: throw IllegalStateException("Plugin not initialized. Call init() first.")
                            },
                            StatusBarPlugin(),
                            ToastPlugin(),
                            HapticsPlugin(),
                            SharePlugin(),
                            PodControllerPlugin(),
                            FilesystemPlugin(),
                            AnalyticsManager.plugin ?: throw IllegalStateException("Analytics plugin is not initialized"),
                        )
                        val fragmentManager = activity.supportFragmentManager
                        val adapter = TrackEventProvider()
                        // With no config there is no loader option, an empty host array and no
                        // login configuration, and load still runs with those.
                        val loaderOption = config?.paymentUrl?.let { LoaderOption(it) }
                        val hosts = config?.allowedHostNames?.toTypedArray() ?: arrayOf()
                        var loginConfig: LoginConfig? = null
                        if (config != null) {
                            // The login callbacks reuse this class with kind 7, so a logout
                            // listener raised by the login flow ends up in DoLogout.
                            val logoutHandler = EvroLorEventHandler(activity, 7)
                            val refreshHandler = EvroLorWebCallback(activity, 1)
                            val loginSheetType = config.loginType
                            val loginUrl = config.loginUrl
                            val created = LoginConfig()
                            created.loginSheetType = loginSheetType
                            created.loginUrl = loginUrl
                            created.logoutHandler = logoutHandler
                            created.callback = refreshHandler
                            loginConfig = created
                        }
                        // The result is stored on the activity because the ClosePageEvent branch
                        // and the fragment step below both read it back.
                        activity.iframeController = UniverseLoader.load(
                            event.uri,
                            listener,
                            allPlugins,
                            fragmentManager,
                            hosts,
                            adapter,
                            loginConfig,
                            loaderOption,
                        )
                        val transaction = activity.supportFragmentManager.beginTransaction()
                        val id = frame.id
                        // load must have set iframeController by now; otherwise this throws before
                        // the transaction is used.
                        val controller = activity.iframeController
                            ?: throw UninitializedPropertyAccessException("iframeController")
                        transaction.replace(id, controller.fragment)
                        transaction.commit()
                    }
                    // The compose content is set after the container block, and only when binding
                    // is present.
                    activity.binding?.let { binding ->
                        binding.composeView.setContent {
                            EvroLorContent(activity)
                        }
                    }
                }
                ClosePageEvent -> {
                    // Cache clearing needs both a loaded controller and a live web view; otherwise
                    // the close event is only removed from state.
                    if (activity.iframeController != null) {
                        if (activity.webView != null) {
                            val iframeController = activity.iframeController
                                ?: throw UninitializedPropertyAccessException("iframeController")
                            iframeController.clearCacheAction.invoke()
                        }
                    }
                }
                is OpenIntentEvent -> {
                    activity.startActivity(event.intent)
                }
                ReloadEvent -> {
                    val web = activity.webView
                    // Reload does nothing when there is no web view.
                    if (web != null) {
                        web.reload()
                    }
                }
                is AuthStateUpdate -> {
                    // A null payload is saved as an empty string with the auth helper's public
                    // key, not skipped.
                    val data = event.data?.toString() ?: ""
                    TokenStorage.saveToken(activity, event.key, data)
                }
            }
            val uiState = activity.viewModel.uiState
            // This is a compare-and-set loop. If another writer changed uiState between the read
            // and the write, compareAndSet fails and the filter is redone on the fresh value, so
            // no concurrent update is lost.
            while (true) {
                val newState = uiState.value
                // Rebuild the events list excluding the current event
                val filteredEvents = newState.events.filter { (it as IframeEvent).id != event.id }
                val updated = newState.copy(events = filteredEvents)
                if (uiState.compareAndSet(newState, updated)) break
            }
        }
    }
    10 -> {
        val event = arg as UniverseEvent
        // Only OpenCallbackUrl is acted on, and other event types are ignored.
        when (event) {
            is UniverseEvent.OpenCallbackUrl -> {
                activity.viewModel.handleAction(OnLoadUrl(event.url, false))
            }
            else -> Unit
        }
    }
    11 -> {
        val refreshing = arg as Boolean
        // A missing binding or refresh layout makes this a no-op.
        activity.binding?.let { b ->
            b.layoutSwipeRefresh.let { swr ->
                swr.setRefreshing(refreshing)
            }
        }
    }
    12 -> {
        val args = arg as Pair<*, *>
        val isForceUpdate = args.first as Boolean
        val state = activity.viewModel.uiState.value
        // The state flag keeps the dialog to a single showing. It is set only after show succeeds,
        // so if building or showing throws, runCatching hides the error and a later call tries
        // again.
        if (!state.isUpdateDialogShown) {
            runCatching {
                EvroLorActivity.logUpdateDialog(isForceUpdate)
                val dialog = MaterialAlertDialogBuilder(activity)
                dialog.setTitle(R.string.txt_update_title)
                dialog.setCancelable(!isForceUpdate)
                dialog.setMessage(R.string.txt_update_description)
                val listener1 = PositiveClickListener(0, activity)
                dialog.setPositiveButton(R.string.txt_update_button, listener1)
                // A forced update offers only the update button; the later button and its listener
                // are added just for optional updates.
                if (!isForceUpdate) {
                    val listener2 = DismissClickListener()
                    dialog.setNegativeButton(R.string.txt_update_later, listener2)
                }
                dialog.setOnDismissListener(DialogDismissListener(activity, isForceUpdate, 1))
                dialog.create().show()
                activity.viewModel.handleAction(EvroLorUpdateAction(true))
            }
        }
    }
    13 -> {
        val newProgress = arg as Int
        activity.binding?.let { b ->
            b.iframeLoadingProgressBar.let { pgBar ->
                val anim = ObjectAnimator.ofInt(pgBar, "progress", pgBar.progress, newProgress)
                anim.addListener(ProgressAnimatorListener(pgBar, newProgress))
                anim.duration = 500
                anim.start()
            }
        }
    }
    else -> {
        val action = arg as MenuAction
        // The pod controller is looked up on every call and may be null, in which case only the
        // view-model action, if any, runs.
        val podController = UniverseGlobal.plugins
            ?.filterIsInstance<PodControllerPlugin>()
            ?.firstOrNull()
        when (action) {
            is RedirectAction -> {
                activity.viewModel.handleAction(OnLoadUrl(action.url, false))
                podController?.onActionPodController(action.type)
            }
            is ReloadAction -> {
                // A reload menu action is sent to the view model as ReloadPageAction.
                activity.viewModel.handleAction(ReloadPageAction)
                podController?.onActionPodController(action.type)
            }
            is WebHandleAction -> {
                // Web-handled actions change nothing locally; only the pod controller is told.
                podController?.onActionPodController(action.type)
            }
        }
    }
    }
    }

}
