/*
 * Serves three two-argument callbacks for EvroLorActivity, picked by the branch number given at
 * construction. They are a composable that draws a full-size box with an optional banner and
 * language menu, a hook that receives the embedded WebView, and a scroll listener that switches
 * pull-to-refresh. Branch 0 becomes the content of the placeholder ComposeView and collects the
 * banner and menu flows as state, so their emissions drive what the overlay shows.
 * EvroLorActionHandler branch 8 hands branches 1 and 2 to UniverseListener, and each call returns
 * UnitValue.
 */
package app.evrolor;

import android.webkit.WebView;

import androidx.compose.foundation.layout.FillElement;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.banner.BannerComponents;
import app.box.BoxLayout;
import app.bridge.JavascriptBridge;
import app.compose.ComposeContext;
import app.compose.ComposeRuntime;
import app.compose.LocalMap;
import app.compose.NodeApplier;
import app.compose.ValueState;
import app.databinding.EvroLorBinding;
import app.dispatch.DispatchLambda;
import app.helpers.ComposeHelper;
import app.layout.MeasureRule;
import app.menu.MenuComponents;
import app.menu.texts.MenuTexts;
import app.node.NodeFactory;
import app.node.NodeProperties;
import app.node.NodeSetter;
import app.overlay.BannerHidden;
import app.overlay.BannerStateHolder;
import app.overlay.BannerVisible;
import app.overlay.MenuHidden;
import app.overlay.MenuStateHolder;
import app.overlay.MenuVisible;
import app.runtime.BinaryFunction;
import app.runtime.LambdaBase;
import app.runtime.UnitValue;
import app.ui.modifier.Alignments;
import app.ui.modifier.EmptyModifier;
import app.ui.modifier.ModifierMaterializer;
import app.ui.modifier.UiModifier;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

import java.util.Objects;

public final class EvroLorViewBinder extends LambdaBase implements BinaryFunction {
    /**
     * 0 selects the overlay composable and 1 the WebView hook; any other value, such as the 2 used
     * by EvroLorActionHandler, selects the scroll listener.
     */
    public final int branch;
    public final EvroLorActivity activity;

    public EvroLorViewBinder(EvroLorActivity activity, int branch) {
        super(2);
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        UnitValue unit = UnitValue.INSTANCE;
        EvroLorActivity evroLorActivity = this.activity;
        switch (this.branch) {
            case 0:
                ComposeContext composer = (ComposeContext) first;
                // When the masked second argument equals 2 and the composer reports it may skip,
                // the group is skipped and the nodes emitted earlier stay as they are.
                if ((((Number) second).intValue() & 11) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Both flows start from their hidden value, so nothing is drawn over the box
                    // until a flow emits BannerVisible or MenuVisible.
                    ValueState bannerState = ComposeRuntime.collectAsState(BannerStateHolder.FLOW, BannerHidden.INSTANCE, composer);
                    ValueState menuState = ComposeRuntime.collectAsState(MenuStateHolder.FLOW, MenuHidden.INSTANCE, composer);
                    EmptyModifier modifier = EmptyModifier.INSTANCE;
                    FillElement fillMaxSize = androidx.compose.foundation.layout.b_2.c;
                    // Full-size box node holding the banner and the menu overlay
                    MeasureRule measurePolicy = BoxLayout.measurePolicy(Alignments.CONTENT, false);
                    int keyHash = composer.compoundKeyHash;
                    LocalMap localMap = composer.currentLocalMap();
                    UiModifier materialized = ModifierMaterializer.materialize(composer, fillMaxSize);
                    NodeFactory factory = NodeProperties.CONSTRUCTOR;
                    // Only a NodeApplier can hold this node. Any other applier leads to
                    // invalidApplier, and if that returns, throw null raises a
                    // NullPointerException.
                    if (!(composer.applier instanceof NodeApplier)) {
                        ComposeRuntime.invalidApplier();
                        throw null;
                    }
                    composer.startNode();
                    // On first insertion a fresh node is created; on recomposition the existing
                    // node is reused and only the properties set below change.
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    ComposeRuntime.set(composer, measurePolicy, NodeProperties.SET_MEASURE_POLICY);
                    ComposeRuntime.set(composer, localMap, NodeProperties.SET_LOCAL_MAP);
                    NodeSetter setKeyHash = NodeProperties.SET_KEY_HASH;
                    // The key hash is written only when inserting or when it differs from the
                    // remembered value.
                    if (composer.inserting || !Objects.equals(composer.rememberedValue(), keyHash)) {
                        ComposeHelper.updateKeyHash(keyHash, composer, keyHash, setKeyHash);
                    }
                    ComposeRuntime.set(composer, materialized, NodeProperties.SET_MODIFIER);
                    androidx.compose.foundation.layout.a_2 boxScope = androidx.compose.foundation.layout.a_2.a;
                    // The banner and the menu each sit in their own group, ended right after its
                    // condition, so either can appear or vanish independently.
                    composer.startGroup(-1483536500);
                    if (Objects.equals(bannerState.getValue(), BannerVisible.INSTANCE)) {
                        // The banner is aligned with Alignments.BANNER inside the box and gets a
                        // DispatchLambda bound to the activity.
                        BannerComponents.Banner(boxScope.a(androidx.compose.foundation.layout.b_2.g(modifier, 0.0f, 24, 0.0f, 0.0f, 13), Alignments.BANNER), null, SessionAction.ACTION_CLEAR, new DispatchLambda(15, evroLorActivity), composer, 384, 2);
                    }
                    composer.end(false);
                    composer.startGroup(1361271809);
                    if (Objects.equals(menuState.getValue(), MenuVisible.INSTANCE)) {
                        // Menu selections go to branch 0 of EvroLorActionHandler, which
                        // performs redirects and reloads.
                        MenuComponents.LanguageMenu(MenuTexts.PRIMARY, MenuTexts.SECONDARY, SessionAction.ACTION_RESET, SessionAction.ACTION_RETRY, new EvroLorActionHandler(evroLorActivity, 0), composer, 3456, 0);
                    }
                    composer.end(false);
                    composer.end(true);
                }
                return unit;
            case 1:
                String url = (String) first;
                WebView webView = (WebView) second;
                EvroLorViewModel viewModel = evroLorActivity.getViewModel();
                // The bridge is built around a reference to the view model's onAction method. It
                // is exposed to page scripts under the name "Android".
                ViewModelActionReference actionReference = new ViewModelActionReference(1, viewModel, EvroLorViewModel.class, "onAction", "onAction(Lcom/brivivia/telkomselku/presentation/evrolor/state/action/EvroLorUiAction;)V", 0, 0);
                JavascriptBridge javascriptBridge = new JavascriptBridge(actionReference);
                if (webView != null) {
                    webView.addJavascriptInterface(javascriptBridge, "Android");
                }
                if (webView != null) {
                    // Storing the WebView lets ReloadEvent and ClearCacheEvent in
                    // EvroLorActionHandler reach it; AdjustBridge is given the same view. A null
                    // WebView leaves the previously stored one in place.
                    evroLorActivity.webView = webView;
                    AdjustBridge.setWebView(webView);
                }
                return unit;
            default:
                ((Number) first).intValue();
                int scrollY = ((Number) second).intValue();
                EvroLorBinding binding = evroLorActivity.binding;
                SwipeRefreshLayout swipeRefreshLayout = binding != null ? (SwipeRefreshLayout) binding.swipeRefresh : null;
                if (swipeRefreshLayout != null) {
                    // Pull-to-refresh is enabled only at exactly 0, e.g. 0 enables it and 120
                    // disables it.
                    swipeRefreshLayout.setEnabled(scrollY == 0);
                }
                return unit;
        }
    }
}
