/*
 * Shows the EvroLor screen: onCreate inflates the layout, checks every required view and builds
 * ActivityEvroLorBinding, copies the launch URI into the view model, then subscribes
 * lifecycle-bound collectors to slices of uiState and to UniverseEventBus before dispatching
 * InitialLoad. Later URIs from onNewIntent reach the view model as OnLoadUrl actions.
 * showErrorDialog reads and then sets the view model's errorDialogVisible state, and
 * handleBackPress lets the iframe consume back steps before a two-press exit.
 */
package com.brivivia.telkomselku.presentation.evrolor;

import B2.e_2;

import app.databinding.ActivityEvroLorBinding;

import app.listeners.SwipeRefreshListener;

import app.callbacks.BackInvokedHandler;

import app.evrolor.BackPressResetJob;
import app.evrolor.DialogClickListener;
import app.evrolor.DialogDismissListener;
import app.evrolor.EvroLorActionHandler;
import app.evrolor.EvroLorViewModel;
import app.evrolor.MappedFlow;
import app.evrolor.UiTaskRunnable;
import app.evrolor.UniverseEventCollector;
import app.evrolor.ViewModelLoader;

import O4.HeaderBinding;

import app.action.ConnectionError;
import app.action.EvroLorError;
import app.action.InitialLoad;
import app.action.OnErrorConnectionDialogVisibility;
import app.action.OnLoadUrl;

import app.state.EvroLorUiState;

import app.util.LifecycleExtensions;

import N6.d_2;

import Y5.f_2;
import Y5.i_2;

import app.capacitor.http.PluginUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.V_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daltavio.universe.config.IframeController;
import com.daltavio.universe.events.UniverseEventBus;

import h1.o_2;

import i.g_2;

import r1.f0_2;

import t6.m_2;

import v6.E_2;
import v6.o0_2;
import v6.v0;

import y6.C_2;
import y6.Q_2;

/**
 * Hosts a Universe iframe. Views follow EvroLorViewModel.uiState through the flow collectors
 * set up in onCreate.
 */
public final class EvroLorActivity extends g_2 {
    /**
     * Non-null from a successful onCreate until onDestroy clears it; a required view absent from
     * the layout throws before it is ever set.
     */
    public ActivityEvroLorBinding binding;
    /**
     * Set true by the first back press; while it is true the next handleBackPress call finishes
     * the activity.
     */
    public boolean backPressedOnce;
    /**
     * No value is assigned in this class; while it stays null every back press goes straight to
     * the two-press exit logic.
     */
    public IframeController iframeController;
    /**
     * Holds only the job started by the latest first back press; the previous one is passed to
     * d(null) before being replaced.
     */
    public v0 exitJob;
    public WebView webView;
    /**
     * Built by LifecycleExtensions.createLazy; getViewModel reads it and casts the value to
     * EvroLorViewModel on every call.
     */
    public final f_2 viewModel;

    public EvroLorActivity() {
        d_3.b.c("androidx:appcompat", new Z1.a_2(this));
        o(new i.f_2(this));
        viewModel = LifecycleExtensions.createLazy(new ViewModelLoader(this, 0));
    }

    /**
     * Static, so callers pass the activity. Any Throwable while building or showing the dialog
     * goes to PluginUtils.createFailure instead of propagating to the caller.
     */
    public static final void showErrorDialog(EvroLorActivity activity, EvroLorError error) {
        // Only one error dialog is shown at a time.
        if (!((EvroLorUiState) activity.getViewModel().uiState.getValue()).errorDialogVisible) {
            try {
                i_2 texts;
                // The resource pair is picked by l6.i_2.a against ConnectionError.INSTANCE, while
                // the analytics text and DialogDismissListener below use instanceof
                // ConnectionError; these are two separate tests of the same error.
                if (l6.i_2.a(error, ConnectionError.INSTANCE)) {
                    texts = new i_2(2131820631, 2131820630);
                } else {
                    texts = new i_2(2131820629, 2131820628);
                }
                int titleRes = ((Number) texts.a).intValue();
                int messageRes = ((Number) texts.b).intValue();
                boolean isConnectionError = error instanceof ConnectionError;
                // Example: a ConnectionError logs "Error Connection Dialog Visible" under
                // app_interaction; any other EvroLorError logs "Error API Dialog Visible".
                String description = isConnectionError ? "Error Connection Dialog Visible" : "Error API Dialog Visible";
                PluginUtils.logAnalyticsEvent("app_interaction", d_2.c(new i_2("description", description)));
                J3.b_2 builder = new J3.b_2(activity);
                i.b_2 params = (i.b_2) builder.c;
                params.d = params.a.getText(titleRes);
                params.f = params.a.getText(messageRes);
                DialogClickListener clickListener = new DialogClickListener(error, 0, activity);
                params.g = params.a.getText(2131820583);
                params.h = clickListener;
                params.l = new DialogDismissListener(activity, isConnectionError, 1);
                builder.d().show();
                // Visibility is reported only after show() returns, and that report is what makes
                // the check at the top reject later calls; if show() throws, this method never
                // reports it, so the next error can try again.
                activity.getViewModel().handleAction(new OnErrorConnectionDialogVisibility(true));
            } catch (Throwable th) {
                PluginUtils.createFailure(th);
            }
        }
    }

    public final EvroLorViewModel getViewModel() {
        return (EvroLorViewModel) this.viewModel.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above the back dispatcher and a BackInvokedHandler for this activity
            // are passed to e_2.w; older releases use onBackPressed alone.
            e_2.w(getOnBackInvokedDispatcher(), new BackInvokedHandler(1, this));
        }
        // Inflated without a parent; the labelled block below checks each required view and, at
        // the first one absent, throws a NullPointerException naming its resource.
        View inflate = getLayoutInflater().inflate(2131492892, null, false);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
        View header = PluginUtils.findDescendantById(inflate, 2131296482);
        // Holds the ID of the view about to be looked up, so when that lookup returns null and
        // control leaves through break missingView, the message names it. Example: a null
        // SwipeRefreshLayout lookup leaves missingId at 2131296669. A null header root instead
        // sets the header ID just after the header check.
        int missingId;
        missingView: {
            if (header != null) {
                // Header children are reported through this variable and the header's own
                // resources; it starts at the divider ID and is reassigned for a null start icon
                // or end icon.
                int missingHeaderId = 2131296401;
                View divider = PluginUtils.findDescendantById(header, 2131296401);
                if (divider != null) {
                    AppCompatImageView appCompatImageView = (AppCompatImageView) PluginUtils.findDescendantById(header, 2131296476);
                    if (appCompatImageView != null) {
                        AppCompatImageView appCompatImageView2 = (AppCompatImageView) PluginUtils.findDescendantById(header, 2131296477);
                        if (appCompatImageView2 != null) {
                            ConstraintLayout constraintLayout2 = (ConstraintLayout) header;
                            HeaderBinding headerBinding = new HeaderBinding();
                            headerBinding.root = constraintLayout2;
                            headerBinding.divider = divider;
                            headerBinding.startIcon = appCompatImageView;
                            headerBinding.endIcon = appCompatImageView2;
                            missingId = 2131296593;
                            ProgressBar progressBar = (ProgressBar) PluginUtils.findDescendantById(inflate, 2131296593);
                            if (progressBar != null) {
                                missingId = 2131296669;
                                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) PluginUtils.findDescendantById(inflate, 2131296669);
                                if (swipeRefreshLayout != null) {
                                    missingId = 2131296720;
                                    TextView textView = (TextView) PluginUtils.findDescendantById(inflate, 2131296720);
                                    if (textView != null) {
                                        missingId = 2131296723;
                                        FragmentContainerView fragmentContainerView = (FragmentContainerView) PluginUtils.findDescendantById(inflate, 2131296723);
                                        if (fragmentContainerView != null) {
                                            missingId = 2131296724;
                                            ComposeView composeView = (ComposeView) PluginUtils.findDescendantById(inflate, 2131296724);
                                            if (composeView != null) {
                                                this.binding = new ActivityEvroLorBinding(constraintLayout, constraintLayout, headerBinding, progressBar, swipeRefreshLayout, textView, fragmentContainerView, composeView);
                                                EvroLorViewModel viewModel2 = getViewModel();
                                                Intent intent = getIntent();
                                                // Stored before any collector starts and before
                                                // InitialLoad is dispatched; a null intent or an
                                                // intent without data stores null.
                                                viewModel2.pendingUri = intent != null ? intent.getData() : null;
                                                ActivityEvroLorBinding currentBinding = this.binding;
                                                if (currentBinding != null) {
                                                    setContentView((ConstraintLayout) currentBinding.rootLayout);
                                                    setImmersiveMode(true);
                                                    Resources resources = getResources();
                                                    ThreadLocal threadLocal = o_2.a;
                                                    // The color is resolved with a null theme and
                                                    // applied by a UiTaskRunnable posted with
                                                    // runOnUiThread; a failure there goes to
                                                    // PluginUtils.createFailure and onCreate carries on.
                                                    int statusBarColor = h1.k_2.a(resources, 2131034163, (Resources.Theme) null);
                                                    try {
                                                        runOnUiThread(new UiTaskRunnable(statusBarColor, 0, this));
                                                    } catch (Throwable th) {
                                                        PluginUtils.createFailure(th);
                                                    }
                                                    Q_2 stateFlow = getViewModel().uiState;
                                                    // Each collector pairs a MappedFlow selector index
                                                    // with a EvroLorActionHandler index. Changing
                                                    // one without the other sends a projection of
                                                    // uiState to the wrong handler.
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(stateFlow, 3)), new EvroLorActionHandler(this, 8));
                                                    Q_2 stateFlow2 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(stateFlow2, 4)), new EvroLorActionHandler(this, 9));
                                                    Q_2 flow = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(new MappedFlow(new MappedFlow(flow, 5), 12), 0), 6)), new EvroLorActionHandler(this, 10));
                                                    Q_2 stateFlow3 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(stateFlow3, 7)), new EvroLorActionHandler(this, 1));
                                                    Q_2 flow2 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow2, 8), 12)), new EvroLorActionHandler(this, 2));
                                                    Q_2 flow3 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow3, 9), 12)), new EvroLorActionHandler(this, 3));
                                                    Q_2 flow4 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow4, 10), 12)), new EvroLorActionHandler(this, 4));
                                                    Q_2 flow5 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow5, 11), 12)), new EvroLorActionHandler(this, 5));
                                                    Q_2 flow6 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow6, 1), 12)), new EvroLorActionHandler(this, 6));
                                                    Q_2 flow7 = getViewModel().uiState;
                                                    LifecycleExtensions.collectFlow(this, C_2.e(new MappedFlow(new MappedFlow(flow7, 2), 12)), new EvroLorActionHandler(this, 7));
                                                    LifecycleExtensions.collectFlow(this, UniverseEventBus.INSTANCE.getEvents(), new UniverseEventCollector(this));
                                                    SwipeRefreshListener refreshListener = new SwipeRefreshListener(currentBinding, 4, this);
                                                    ((SwipeRefreshLayout) currentBinding.swipeRefreshLayout).setOnRefreshListener(refreshListener);
                                                    // Dispatched last, after pendingUri, every collector
                                                    // and the refresh listener are in place.
                                                    getViewModel().handleAction(InitialLoad.INSTANCE);
                                                }
                                                // Reached only when every required view was found;
                                                // leaving the labelled block instead always ends in
                                                // a NullPointerException.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            break missingView;
                        }
                        missingHeaderId = 2131296477;
                    } else {
                        missingHeaderId = 2131296476;
                    }
                }
                String resourceName = header.getResources().getResourceName(missingHeaderId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            missingId = 2131296482;
        }
        String resourceName2 = inflate.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared so the destroyed activity no longer references its views through binding.
        this.binding = null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        l6.i_2.e(intent, "intent");
        super.onNewIntent(intent);
        // A new intent without data, or whose string fails the m_2.n check, loads nothing;
        // otherwise the full URI string is sent as OnLoadUrl with true. Unlike onCreate,
        // pendingUri is left unchanged here.
        Uri data = intent.getData();
        String url = data != null ? data.toString() : null;
        if (url != null && !m_2.n(url)) {
            getViewModel().handleAction(new OnLoadUrl(url, true));
        }
    }

    // Returns true only when the activity should really close (second back press in a row).
    public final boolean handleBackPress() {
        IframeController iframeController2 = this.iframeController;
        // True means the page handled the back step itself, so the exit countdown is left alone.
        // Without a controller there is no page to ask, and the countdown runs.
        if (iframeController2 != null && ((Boolean) iframeController2.getGoBackAction().invoke()).booleanValue()) {
            return false;
        }
        // A press while the flag is still true finishes the activity and returns true, which makes
        // onBackPressed call the superclass handler too.
        if (this.backPressedOnce) {
            finish();
            return true;
        }
        // First press: set the flag and show a toast (duration 0 is Toast.LENGTH_SHORT). This
        // class only ever sets the flag to true, so clearing it is up to code holding the
        // activity, such as the BackPressResetJob given this.
        this.backPressedOnce = true;
        Toast.makeText(this, getString(2131820835), 0).show();
        o0_2 job = this.exitJob;
        if (job != null) {
            job.d(null);
        }
        // Returns false so onBackPressed leaves the activity open after the first press.
        this.exitJob = E_2.r(V_2.g(this), null, 0, new BackPressResetJob(this, null), 3);
        return false;
    }

    @Override
    public final void onBackPressed() {
        // The superclass handler runs only after handleBackPress has called finish().
        if (handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * On API 30 and above the decor view's WindowInsetsController goes to f0_2.u when enabling or
     * f0_2.w when disabling, and a null controller changes nothing. Below API 30 only bit 0x2000
     * of the visibility flags is set or cleared, so flags 0x0400 become 0x2400 when enabled and
     * 0x0400 again when disabled.
     */
    public final void setImmersiveMode(boolean enabled) {
        View decorView = getWindow().getDecorView();
        l6.i_2.d(decorView, "getDecorView(...)");
        if (enabled) {
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
                if (windowInsetsController != null) {
                    f0_2.u(windowInsetsController);
                    return;
                }
                // Enabling on API 30+ returns here even without a controller, so the flag path
                // below is never taken on those releases.
                return;
            }
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController windowInsetsController2 = decorView.getWindowInsetsController();
            if (windowInsetsController2 != null) {
                f0_2.w(windowInsetsController2);
            }
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~0x2000);
        }
    }
}
