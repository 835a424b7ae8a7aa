/*
 * Routes callbacks from the activity's view model, menu and embedded web container to thirteen
 * behaviours, chosen by the branch number fixed at construction, so one class can serve as many
 * different single-argument callbacks. Each call casts its argument, acts on the EvroLorActivity
 * it holds (its binding views, view model, web view and iframe controller) and returns UnitValue
 * unless a cast fails. Several branches post their view work through runOnUiThread and hand any
 * failure to PluginUtils.wrapFailure instead of throwing it. Branch 8 handles one queued UI event
 * and then removes it from the view model state with a compare-and-set loop. When that event loads
 * the embedded content, branch 8 creates further handlers with branches 11 and 12, plus
 * EvroLorViewBinder instances, for the loader's callbacks.
 */
package app.evrolor;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.action.DoLogout;
import app.action.OnLoadUrl;
import app.action.OnLoadingUpdated;
import app.action.OnNotify;
import app.action.OnReload;
import app.action.OnUpdateDialogVisibility;
import app.alert.DialogParams;
import app.callbacks.CallbackLambda;
import app.capacitor.http.PluginUtils;
import app.collections.ArrayLists;
import app.collections.ListLookup;
import app.composable.ComposableLambda;
import app.config.IframeConfig;
import app.databinding.EvroLorBinding;
import app.dialogs.DialogBuilder;
import app.event.ClearCacheEvent;
import app.event.LoadUniverseEvent;
import app.event.NotifyEvent;
import app.event.ReloadErrorEvent;
import app.event.ReloadEvent;
import app.event.SaveTokenEvent;
import app.event.ShowErrorEvent;
import app.event.StartActivityEvent;
import app.event.UiEvent;
import app.flow.MutableValueFlow;
import app.handlers.ValueHandler;
import app.login.LoginConfig;
import app.maps.MapBuilder;
import app.runtime.LambdaBase;
import app.runtime.UnaryFunction;
import app.runtime.UnitValue;
import app.runtime.ValuePair;
import app.state.EvroLorUiState;
import app.tasks.TaskRunnable;
import app.toggles.ToggleRunnable;
import app.ui.menu.MenuAction;
import app.ui.menu.Redirect;
import app.ui.menu.Reload;
import app.ui.menu.WebHandle;

import com.capacitorjs.plugins.app.AppPlugin;
import com.capacitorjs.plugins.camera.CameraPlugin;
import com.capacitorjs.plugins.geolocation.GeolocationPlugin;
import com.capacitorjs.plugins.haptics.HapticsPlugin;
import com.capacitorjs.plugins.network.NetworkPlugin;
import com.capacitorjs.plugins.preferences.PreferencesPlugin;
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.capacitorjs.plugins.share.SharePlugin;
import com.capacitorjs.plugins.statusbar.StatusBarPlugin;
import com.capacitorjs.plugins.toast.ToastPlugin;
import com.getcapacitor.Plugin;
import com.daltavio.universe.config.IframeController;
import com.daltavio.universe.interfaces.LogoutListener;
import com.daltavio.universe.plugin.auth.AuthPlugin;
import com.daltavio.universe.plugin.bluetoothle.BluetoothLe;
import com.daltavio.universe.plugin.common.CommonPlugin;
import com.daltavio.universe.plugin.contact.ContactsPlugin;
import com.daltavio.universe.plugin.device.DevicePlugin;
import com.daltavio.universe.plugin.payment.PaymentPlugin;
import com.daltavio.universe.plugin.podcontroller.PodControllerPlugin;
import com.daltavio.universe.utils.UniverseGlobal;
import com.daltavio.universe.utils.UniverseListener;
import com.daltavio.universe.wiring.UniverseLoader;
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class EvroLorActionHandler extends LambdaBase implements UnaryFunction {
    /**
     * Selects the case that invoke runs. Values outside 0 to 11 fall through to the default
     * loading-count case, which branch 8 reaches by passing 12.
     */
    public final int branch;
    /**
     * The activity whose views, view model and stored controller every branch reads or changes; it
     * is held for as long as this handler lives.
     */
    public final EvroLorActivity activity;

    public EvroLorActionHandler(EvroLorActivity activity, int branch) {
        super(1);
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        // The same reload singleton serves two branches: branch 0 dispatches it for a Reload menu
        // item, and branch 8 passes it to the error dialog for ReloadErrorEvent.
        OnReload onReload = OnReload.INSTANCE;
        UnitValue unit = UnitValue.INSTANCE;
        EvroLorActivity evroLorActivity = this.activity;
        // Each branch casts arg to its own expected type. Passing the wrong type throws
        // ClassCastException before any work is done.
        switch (this.branch) {
            case 0: {
                MenuAction menuAction = (MenuAction) arg;
                // Finds the first PodControllerPlugin among the globally registered plugins. A
                // null list or no match leaves podControllerPlugin null; the URL load or reload
                // below still happens, but no pod action is forwarded.
                List<Object> plugins = UniverseGlobal.INSTANCE.getPlugins();
                PodControllerPlugin podControllerPlugin = null;
                if (plugins != null) {
                    Iterator it = plugins.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (next instanceof PodControllerPlugin) {
                            podControllerPlugin = (PodControllerPlugin) next;
                            break;
                        }
                    }
                }
                // A Redirect loads its URL through the view model, with false as the second
                // OnLoadUrl argument, before forwarding its pod action. A Reload dispatches the
                // shared OnReload. A WebHandle only forwards its pod action, so with no plugin it
                // does nothing, and any other MenuAction is ignored.
                if (menuAction instanceof Redirect) {
                    evroLorActivity.getViewModel().handleAction(new OnLoadUrl(((Redirect) menuAction).url, false));
                    if (podControllerPlugin != null) {
                        podControllerPlugin.onActionPodController(((Redirect) menuAction).podAction);
                    }
                } else if (menuAction instanceof Reload) {
                    evroLorActivity.getViewModel().handleAction(onReload);
                    if (podControllerPlugin != null) {
                        podControllerPlugin.onActionPodController(((Reload) menuAction).podAction);
                    }
                } else if ((menuAction instanceof WebHandle) && podControllerPlugin != null) {
                    podControllerPlugin.onActionPodController(((WebHandle) menuAction).podAction);
                }
                return unit;
            }
            case 1: {
                // The target progress value. The bar animates from its current value to the target
                // over 500 ms instead of jumping, e.g. from 20 up to 80.
                int target = ((Number) arg).intValue();
                EvroLorBinding binding = evroLorActivity.binding;
                if (binding != null) {
                    ProgressBar progress = (ProgressBar) binding.progress;
                    if (progress != null) {
                        ObjectAnimator ofInt = ObjectAnimator.ofInt(progress, "progress", progress.getProgress(), target);
                        ofInt.addListener(new ProgressAnimatorListener(progress, target));
                        ofInt.setDuration(500L);
                        ofInt.start();
                    }
                }
                return unit;
            }
            case 2: {
                // The flag goes straight to setImmersiveMode; this branch never touches the
                // binding, so it needs no null check.
                boolean dark = ((Boolean) arg).booleanValue();
                evroLorActivity.setImmersiveMode(dark);
                return unit;
            }
            case 3: {
                String mode = (String) arg;
                // runOnUiThread runs the task at once when it is called on the main thread.
                // Exceptions thrown by the task itself can therefore surface here, and they go to
                // PluginUtils.wrapFailure instead of reaching the caller.
                try {
                    evroLorActivity.runOnUiThread(new TaskRunnable(mode, 1, evroLorActivity));
                } catch (Throwable th) {
                    PluginUtils.wrapFailure(th);
                }
                return unit;
            }
            case 4: {
                boolean dark = ((Boolean) arg).booleanValue();
                EvroLorBinding binding = evroLorActivity.binding;
                // A call made while the binding is null is dropped, not deferred until the binding
                // exists.
                if (binding != null) {
                    try {
                        evroLorActivity.runOnUiThread(new ToggleRunnable(binding, dark, 1));
                    } catch (Throwable th) {
                        PluginUtils.wrapFailure(th);
                    }
                }
                return unit;
            }
            case 5: {
                String mode = (String) arg;
                EvroLorBinding binding = evroLorActivity.binding;
                if (binding != null) {
                    try {
                        // This is the same ViewUpdateRunnable class as in branch 6, but the
                        // argument order (mode, binding) instead of (binding, title) selects a
                        // different constructor.
                        evroLorActivity.runOnUiThread(new ViewUpdateRunnable(mode, binding));
                    } catch (Throwable th) {
                        PluginUtils.wrapFailure(th);
                    }
                }
                return unit;
            }
            case 6: {
                String title = (String) arg;
                EvroLorBinding binding = evroLorActivity.binding;
                if (binding != null) {
                    try {
                        evroLorActivity.runOnUiThread(new ViewUpdateRunnable(binding, title));
                    } catch (Throwable th) {
                        PluginUtils.wrapFailure(th);
                    }
                }
                return unit;
            }
            case 7: {
                String color = (String) arg;
                if (evroLorActivity.binding != null) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, such as "red-ish"; the catch passes that to wrapFailure and
                        // nothing is posted. A valid "#FF0000" becomes the int handed to
                        // UiTaskRunnable.
                        int parseColor = Color.parseColor(color);
                        EvroLorBinding binding = evroLorActivity.binding;
                        if (binding != null) {
                            evroLorActivity.runOnUiThread(new UiTaskRunnable(parseColor, 1, binding));
                        }
                    } catch (Throwable th) {
                        PluginUtils.wrapFailure(th);
                    }
                }
                return unit;
            }
            case 8: {
                List list = (List) arg;
                // Each call handles only the event that ListLookup.elementOrNull picks from the
                // list. When it yields null, nothing is handled and the state is left untouched.
                UiEvent event = (UiEvent) ListLookup.elementOrNull(list);
                if (event != null) {
                    // NotifyEvent, ReloadErrorEvent, ClearCacheEvent and ReloadEvent are compared
                    // with their singletons by equality. ShowErrorEvent, LoadUniverseEvent,
                    // StartActivityEvent and SaveTokenEvent carry fields, so they are matched by
                    // type.
                    if (Objects.equals(event, NotifyEvent.INSTANCE)) {
                        evroLorActivity.getViewModel().handleAction(OnNotify.INSTANCE);
                    } else if (event instanceof ShowErrorEvent) {
                        // The error dialog receives the event's own action, while ReloadErrorEvent
                        // uses the shared OnReload.
                        EvroLorActivity.showErrorDialog(evroLorActivity, ((ShowErrorEvent) event).action);
                    } else if (Objects.equals(event, ReloadErrorEvent.INSTANCE)) {
                        EvroLorActivity.showErrorDialog(evroLorActivity, onReload);
                    } else if (event instanceof LoadUniverseEvent) {
                        LoadUniverseEvent loadEvent = (LoadUniverseEvent) event;
                        EvroLorBinding binding = evroLorActivity.binding;
                        if (binding != null) {
                            // The embedded content is created only when both the binding and its
                            // universeContainer exist. The placeholder set up further down depends
                            // only on the binding and appPlaceholder.
                            View universeContainer = (FragmentContainerView) binding.universeContainer;
                            if (universeContainer != null) {
                                // These are the loader callbacks. Binder branch 1 attaches the
                                // JavaScript bridge and stores the WebView, binder branch 2
                                // enables pull-to-refresh only at scroll position 0, and handler
                                // branch 12 forwards loading counts to the view model.
                                EvroLorViewBinder webViewBinder = new EvroLorViewBinder(evroLorActivity, 1);
                                SessionAction sessionAction = SessionAction.ACTION_END;
                                EvroLorCallback callback = new EvroLorCallback(evroLorActivity, 1);
                                EvroLorActionHandler loadingHandler = new EvroLorActionHandler(evroLorActivity, 12);
                                EvroLorViewBinder scrollBinder = new EvroLorViewBinder(evroLorActivity, 2);
                                UniverseListener universeListener = new UniverseListener(webViewBinder, null, sessionAction, callback, loadingHandler, scrollBinder, null, 66, null);
                                // The config is read from the current UI state. When it is null,
                                // no ValueHandler or LoginConfig is built and the options array is
                                // empty.
                                IframeConfig config = ((EvroLorUiState) evroLorActivity.getViewModel().uiState.getValue()).config;
                                UniverseLoader universeLoader = UniverseLoader.INSTANCE;
                                List pluginList = ArrayLists.listOf(new Plugin[]{new AuthPlugin(), new BluetoothLe(), new CommonPlugin(), new PaymentPlugin(), new ContactsPlugin(), new AppPlugin(), new CameraPlugin(), new DevicePlugin(), new GeolocationPlugin(), new NetworkPlugin(), new PreferencesPlugin(), new PushNotificationsPlugin(), new StatusBarPlugin(), new ToastPlugin(), new HapticsPlugin(), new SharePlugin(), new PodControllerPlugin()});
                                FragmentManager fragmentManager = evroLorActivity.getSupportFragmentManager();
                                CallbackLambda callbackLambda = new CallbackLambda(14);
                                String option;
                                ValueHandler valueHandler;
                                if (config != null && (option = config.option) != null) {
                                    valueHandler = new ValueHandler(option, 3);
                                } else {
                                    valueHandler = null;
                                }
                                List options;
                                String[] strArr;
                                // The options list is copied into a String[], e.g. ["a", "b"]
                                // becomes {"a", "b"}. A missing config or options list gives an
                                // empty array, so the loader does not receive null for it.
                                if (config == null || (options = config.options) == null
                                        || (strArr = (String[]) ((Collection) options).toArray(new String[0])) == null) {
                                    strArr = new String[0];
                                }
                                LoginConfig loginConfig = null;
                                if (config != null) {
                                    // The login settings carry a branch 11 handler, so a
                                    // LogoutListener passed to it becomes a DoLogout action on the
                                    // view model.
                                    EvroLorActionHandler logoutHandler = new EvroLorActionHandler(evroLorActivity, 11);
                                    EvroLorCallback loginCallback = new EvroLorCallback(evroLorActivity, 0);
                                    String loginSheetType = config.loginSheetType;
                                    String loginUrl = config.loginUrl;
                                    loginConfig = new LoginConfig();
                                    loginConfig.loginSheetType = loginSheetType;
                                    loginConfig.loginUrl = loginUrl;
                                    loginConfig.logoutHandler = logoutHandler;
                                    loginConfig.callback = loginCallback;
                                }
                                // The returned controller is stored on the activity before the
                                // transaction below reads its fragment. ClearCacheEvent later uses
                                // the same stored controller.
                                evroLorActivity.iframeController = UniverseLoader.load(loadEvent.source, universeListener, pluginList, fragmentManager, strArr, callbackLambda, loginConfig, valueHandler);
                                FragmentManager transactionManager = evroLorActivity.getSupportFragmentManager();
                                // The controller's fragment is handed, together with
                                // universeContainer's id, to a transaction object built on the
                                // support fragment manager.
                                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(transactionManager);
                                int id = universeContainer.getId();
                                IframeController iframeController = evroLorActivity.iframeController;
                                transaction.d(iframeController.getFragment(), id);
                                transaction.f(false);
                            }
                        }
                        EvroLorBinding placeholderBinding = evroLorActivity.binding;
                        if (placeholderBinding != null) {
                            // The placeholder ComposeView gets binder branch 0, which draws the
                            // banner and language menu overlay. This runs even when
                            // universeContainer was missing.
                            ComposeView appPlaceholder = (ComposeView) placeholderBinding.appPlaceholder;
                            if (appPlaceholder != null) {
                                EvroLorViewBinder placeholderContent = new EvroLorViewBinder(evroLorActivity, 0);
                                appPlaceholder.setContent(new ComposableLambda(-1438418940, true, placeholderContent));
                            }
                        }
                    } else if (Objects.equals(event, ClearCacheEvent.INSTANCE)) {
                        IframeController iframeController = evroLorActivity.iframeController;
                        // Clearing the cache needs both the controller from LoadUniverseEvent and
                        // the WebView stored by binder branch 1. If either is still null, the
                        // event is consumed with no effect.
                        if (iframeController != null && evroLorActivity.webView != null) {
                            iframeController.getClearCacheAction().invoke();
                        }
                    } else if (event instanceof StartActivityEvent) {
                        evroLorActivity.startActivity(((StartActivityEvent) event).intent);
                    } else if (Objects.equals(event, ReloadEvent.INSTANCE)) {
                        WebView webView = evroLorActivity.webView;
                        if (webView != null) {
                            webView.reload();
                        }
                    } else if (event instanceof SaveTokenEvent) {
                        SaveTokenEvent tokenEvent = (SaveTokenEvent) event;
                        Object payload = tokenEvent.payload;
                        // A null payload is saved as null; any other payload is saved as its
                        // toString(), e.g. the Integer 42 becomes "42".
                        String payloadText = payload != null ? payload.toString() : null;
                        PluginUtils.saveToken(evroLorActivity, tokenEvent.key, payloadText);
                    }
                    // This is reached after every event type, including types that none of the
                    // checks above recognise, so each non-null event is removed after one pass.
                    EvroLorViewModel viewModel = evroLorActivity.getViewModel();
                    // Remove the handled event from the queued events, retrying until the state update wins
                    MutableValueFlow stateFlow;
                    Object value;
                    EvroLorUiState state;
                    ArrayList remaining;
                    do {
                        stateFlow = viewModel.stateFlow;
                        value = stateFlow.getValue();
                        state = (EvroLorUiState) value;
                        Iterable<UiEvent> queued = (Iterable) state.events;
                        remaining = new ArrayList<>();
                        for (UiEvent queuedEvent : queued) {
                            // The filter is by id, so every queued entry that shares the handled
                            // event's id is dropped together.
                            if (queuedEvent.id != event.id) {
                                remaining.add(queuedEvent);
                            }
                        }
                    } while (!stateFlow.compareAndSet(value, EvroLorUiState.copy(state, false, null, false, false, 0, null, null, null, null, null, null, remaining, 2047)));
                }
                return unit;
            }
            case 9: {
                boolean refreshing = ((Boolean) arg).booleanValue();
                EvroLorBinding binding = evroLorActivity.binding;
                // A null binding or a missing swipeRefresh view makes this branch a no-op.
                SwipeRefreshLayout swipeRefreshLayout = binding != null ? (SwipeRefreshLayout) binding.swipeRefresh : null;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
                return unit;
            }
            case 10: {
                ValuePair pair = (ValuePair) arg;
                boolean forceUpdate = ((Boolean) pair.first).booleanValue();
                // The whole branch is skipped while the UI state says the update dialog is
                // visible, so repeated calls do not stack dialogs once that flag is set.
                if (!((EvroLorUiState) evroLorActivity.getViewModel().uiState.getValue()).updateDialogVisible) {
                    try {
                        ValuePair description = new ValuePair("description", "Update dialog visible");
                        // The analytics event records "force" or "optional" with a fixed
                        // description before the dialog is built.
                        String type = forceUpdate ? "force" : "optional";
                        PluginUtils.logAnalyticsEvent("app_interaction", MapBuilder.mapOf(description, new ValuePair("type", type)));
                        DialogBuilder dialogBuilder = new DialogBuilder(evroLorActivity);
                        DialogParams params = (DialogParams) dialogBuilder.params;
                        // The title, message and button texts are read as string resources through
                        // the dialog's context.
                        params.title = params.context.getText(2131820648);
                        UpdateClickListener updateClickListener = new UpdateClickListener(0, evroLorActivity);
                        params.message = params.context.getText(2131820647);
                        params.positiveText = params.context.getText(2131820584);
                        params.positiveListener = updateClickListener;
                        // Only optional updates get a dismiss button. A forced update has just the
                        // positive button, and cancelable is set to false for it.
                        if (!forceUpdate) {
                            DismissClickListener dismissClickListener = new DismissClickListener();
                            params.negativeText = params.context.getText(2131820581);
                            params.negativeListener = dismissClickListener;
                        }
                        params.dismissListener = new DialogDismissListener(evroLorActivity, forceUpdate, 0);
                        params.cancelable = !forceUpdate;
                        dialogBuilder.create().show();
                        // This is dispatched only after show() returns. If building or showing
                        // throws, the catch runs and the visibility action is never sent.
                        evroLorActivity.getViewModel().handleAction(new OnUpdateDialogVisibility(true));
                    } catch (Throwable th) {
                        PluginUtils.wrapFailure(th);
                    }
                }
                return unit;
            }
            case 11: {
                LogoutListener logoutListener = (LogoutListener) arg;
                // Branch 8 installs this branch as the logoutHandler of the LoginConfig it builds.
                evroLorActivity.getViewModel().handleAction(new DoLogout(logoutListener));
                return unit;
            }
            default: {
                Integer count = (Integer) arg;
                EvroLorViewModel viewModel = evroLorActivity.getViewModel();
                // Branch 8 reaches this case with branch 12 through UniverseListener. A null count
                // is reported as 0.
                int loading = count != null ? count.intValue() : 0;
                viewModel.handleAction(new OnLoadingUpdated(loading));
                return unit;
            }
        }
    }
}
