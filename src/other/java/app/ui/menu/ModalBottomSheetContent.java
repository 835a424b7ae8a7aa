/*
 * Column body of a modal bottom sheet that stacks a title, a divider, a lazy list of items and an
 * outlined dismiss button. The column layout node is emitted directly through the composer, and
 * every update between startReusableNode and end(true) writes into that node. Items are drawn by
 * ListContentLambda with onSelect, onDismiss and dirty. The button runs DismissSheetAction with
 * the coroutine scope and sheet state. Fixed spacers of 12, 2 and 14 dp sit between the parts, and
 * the column modifier uses 20, 22, 20 and 24 dp values named start, top, end and bottom.
 */
package app.ui.menu;

import androidx.compose.foundation.layout.FillElement;

import app.collections.Intrinsics;
import app.collections.Lambda;
import app.menu.MenuComponents;

import border.BorderStroke;

import composition.LambdaMemo;

import core.Unit;

import coroutines.CoroutineScope;

import dimens.Dimens;

import functions.Function0;
import functions.Function1;
import functions.Function3;

import graphics.Color;
import graphics.ColorFunctions;
import graphics.SolidBrush;

import helpers.NodeHelpers;

import java.util.List;

import layout.Arrangements;
import layout.ButtonContentLambda;
import layout.ColumnMeasurePolicy;
import layout.ColumnScope;
import layout.Columns;
import layout.ListContentLambda;
import layout.PaddingValues;
import layout.SpacedArrangement;
import layout.VerticalArrangement;

import lazy.LazyLists;

import material.ButtonColors;
import material.ButtonDefaults;
import material.ColorScheme;
import material.ColorSchemeLocals;
import material.DismissSheetAction;
import material.SheetState;
import material.Texts;
import material.Widgets;

import node.KeyHashSetter;
import node.NodeFactory;
import node.NodeSetters;
import node.UiNode;

import runtime.Applier;
import runtime.Composables;
import runtime.Composer;
import runtime.LocalMap;

import text.FontWeight;

import typography.AppFonts;

import ui.Materializer;
import ui.Modifier;
import ui.ModifierCompanion;

import widgets.UiHelpers;

public final class ModalBottomSheetContent extends Lambda implements Function3
{
    public final String title;
    public final String language;
    /**
     * Passed unchanged to both ListContentLambda and ButtonContentLambda.
     */
    public final int dirty;
    public final List items;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    /**
     * Used only when building DismissSheetAction for the button.
     */
    public final CoroutineScope scope;
    public final SheetState sheetState;

    public ModalBottomSheetContent(String title, String language, int dirty, List list,
                                   Function1 onSelect, Function0 onDismiss, CoroutineScope coroutineScope,
                                   SheetState sheetState) {
        super(3);

        this.title = title;
        this.language = language;
        this.dirty = dirty;
        this.items = list;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.scope = coroutineScope;
        this.sheetState = sheetState;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        ColumnScope columnScope = (ColumnScope) scopeArg;
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).changed();
        // The receiver must be the ModalBottomSheet column scope; null fails at once.
        Intrinsics.checkNotNullParameter(columnScope, "$this$ModalBottomSheet");

        // 81 keeps bits 1, 16 and 64, so skipping is possible only when bit 16 is set and bits 1
        // and 64 are clear. For example, 16 or 18 may skip while the composer is skipping, but 17
        // or 80 always redraws.
        if ((changed & 81) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            ModifierCompanion baseModifier = ModifierCompanion.INSTANCE;
            FillElement rowFill = androidx.compose.foundation.layout.b_2.a;
            float top = Dimens.dp(22, composer);
            float start = Dimens.dp(20, composer);
            float end = Dimens.dp(20, composer);
            float bottom = Dimens.dp(24, composer);

            Modifier padded = androidx.compose.foundation.layout.b_2.f(rowFill, start, top, end, bottom);
            VerticalArrangement arrangement = Arrangements.TOP;
            ColumnMeasurePolicy measurePolicy = Columns.columnMeasurePolicy(composer);
            int keyHash = composer.compoundKeyHash;
            LocalMap localMap = composer.currentLocalMap();
            Modifier materialized = Materializer.materialize(composer, padded);
            UiNode.COMPANION.getClass();
            NodeFactory factory = NodeSetters.CONSTRUCTOR;
            // Node creation needs an Applier; any other applier leads to invalidApplier before a
            // node is made.
            if (!(composer.applier instanceof Applier)) {
                Composables.invalidApplier();
                throw null;
            }
            // On first composition (inserting) a node is created from the factory; otherwise the
            // existing node is reused, and the updates below write into whichever one is current.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Composables.updateNode(composer, measurePolicy, NodeSetters.SET_MEASURE_POLICY);
            Composables.updateNode(composer, localMap, NodeSetters.SET_LOCALS);
            KeyHashSetter keyHashSetter = NodeSetters.SET_KEY_HASH;
            // The key hash is written only on insert or when the remembered value differs, so an
            // unchanged hash is not written again on each recomposition.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), keyHash)) {
                NodeHelpers.applyKeyHash(keyHash, composer, keyHash, keyHashSetter);
            }
            Composables.updateNode(composer, materialized, NodeSetters.SET_MODIFIER);
            // Opens a group around the title lookup that end(false) closes right after the title
            // is chosen.
            composer.startReplaceGroup(1377733083);

            String localizedTitle = "";
            String nonNullTitle = this.title;
            // A null or empty title falls back to the localized string, with language passed
            // along. Any other title is shown as given.
            if (nonNullTitle == null) nonNullTitle = localizedTitle;

            int length = nonNullTitle.length();
            String language = this.language;
            String systemTitle = length == 0
                    ? MenuComponents.getLocalizedString(2131820815, language, composer)
                    : nonNullTitle;
            
            composer.end(false);
            FontWeight titleWeight = FontWeight.TITLE_WEIGHT;
            long fontSize = Dimens.sp(14, composer);
            // The title is drawn in a fixed color at 14 sp using TITLE_WEIGHT and AppFonts.FAMILY.
            Texts.text(systemTitle, rowFill, ColorFunctions.color(4278196801L), fontSize, null, titleWeight, AppFonts.FAMILY,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1769904, 0, 130960);
            UiHelpers.spacer(composer, androidx.compose.foundation.layout.b_2.c(baseModifier, Dimens.dp(12, composer)));
            Widgets.divider(androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.b_2.c(rowFill, Dimens.dp(1, composer)),
                    ColorFunctions.color(4293915124L), ColorFunctions.RECTANGLE_SHAPE), 0.0F, 0L, composer, 0, 6);
            UiHelpers.spacer(composer, androidx.compose.foundation.layout.b_2.c(baseModifier, Dimens.dp(2, composer)));
            float itemSpacing = Dimens.dp(14, composer);
            // Items sit 14 dp apart, inside 4 dp of vertical content padding and no horizontal
            // padding.
            SpacedArrangement spacedArrangement = new SpacedArrangement(itemSpacing);
            float vertical = Dimens.dp(4, composer);
            float horizontal = 0;
            Function0 dismiss = this.onDismiss;
            int dirty = this.dirty;
            // The list gets the items, onSelect, the dismiss callback and dirty, with tag 4.
            LazyLists.lazyColumn(rowFill, null, new PaddingValues(horizontal, vertical, horizontal, vertical), false,
                    spacedArrangement, null, null, false,
                    new ListContentLambda(this.items, this.onSelect, dismiss, dirty, 4), composer, 6, 234);
            UiHelpers.spacer(composer, androidx.compose.foundation.layout.b_2.c(baseModifier, Dimens.dp(14, composer)));
            PaddingValues contentPadding = ButtonDefaults.CONTENT_PADDING;
            long outlineColor = ColorFunctions.color(4293722662L);
            long defaultColor = Color.DEFAULT;
            // Reads the theme's ColorScheme from the composition locals to get fallback button
            // colors.
            ButtonColors defaults = ButtonDefaults.colors((ColorScheme) composer.consume(ColorSchemeLocals.LOCAL_COLOR_SCHEME));
            // 16L marks an unspecified color, which falls back to the theme's value
            long containerColor = defaultColor != 16L ? defaultColor : defaults.containerColor;
            // The content color is the fixed outline color, while the container and both disabled
            // colors use Color.DEFAULT unless the sentinel applies.
            long contentColor = outlineColor == 16L ? defaults.contentColor : outlineColor;
            long disabledContainerColor = defaultColor != 16L ? defaultColor : defaults.disabledContainerColor;
            long disabledContentColor = defaultColor == 16L ? defaults.disabledContentColor : defaultColor;
            ButtonColors buttonColors = new ButtonColors(containerColor, contentColor, disabledContainerColor, disabledContentColor);
            float borderWidth = Dimens.dp(1, composer);
            long borderColor = ColorFunctions.color(4293722662L);
            // The 1 dp border uses the same color constant as the button content, so the outline
            // and label match.
            BorderStroke outline = new BorderStroke(borderWidth, new SolidBrush(borderColor));
            // The button's modifier starts from a 40 dp value on baseModifier and is then combined
            // with rowFill.
            Modifier buttonModifier = androidx.compose.foundation.layout.b_2.c(baseModifier, Dimens.dp(40, composer)).then(rowFill);
            // Clicking goes through DismissSheetAction with the scope, the sheet state and the
            // dismiss callback. The label is built from language and dirty.
            Widgets.outlinedButton(new DismissSheetAction(this.scope, this.sheetState, dismiss), buttonModifier, false, null,
                    buttonColors, null, outline, null, null,
                    LambdaMemo.rememberLambda(-876614930, composer, new ButtonContentLambda(language, dirty)),
                    composer, 805306368, 428);
            // Closes the column node started by startReusableNode; the two must stay paired or the
            // composer's group structure goes out of step.
            composer.end(true);
        }
        return Unit.INSTANCE;
    }
}
