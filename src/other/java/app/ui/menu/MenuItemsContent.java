/*
 * Item body for a lazy list of PodControllerMenuItem. For a given index it draws one row from that
 * item's icon and label. The click handler is an ItemClickLambda built from onItemClick, the item
 * and content, and it is remembered in the composer so recompositions reuse it until one of those
 * inputs changes.
 */
package app.ui.menu;

import androidx.compose.foundation.layout.FillElement;

import app.collections.Lambda;
import app.menu.MenuComponents;

import core.Unit;

import dimens.Dimens;

import functions.Function0;
import functions.Function1;
import functions.Function4;

import items.ItemClickLambda;
import items.LazyItemScope;

import java.util.List;

import runtime.Composer;
import runtime.ComposerConstants;

import ui.Modifier;

import widgets.UiHelpers;

public final class MenuItemsContent extends Lambda implements Function4
{
    public final List items;
    public final Function1 onItemClick;
    public final Function0 content;

    public MenuItemsContent(List list, Function1 onItemClick, Function0 content, int i) {
        super(4);
        this.items = list;
        this.onItemClick = onItemClick;
        this.content = content;
    }

    @Override
    public final Object invoke(Object scopeObj, Object indexObj, Object composerObj, Object changedObj) {
        LazyItemScope scope = (LazyItemScope) scopeObj;
        int index = ((Number) indexObj).intValue();
        Composer composer = (Composer) composerObj;
        int changed = ((Number) changedObj).intValue();

        // When the caller gave no state for the scope, the composer is asked: 4 records it as
        // changed, 2 as unchanged.
        if ((changed & 6) == 0) {
            changed = changed | (composer.changed(scope) ? 4 : 2);
        }

        // The same check for the index, using 32 for changed and 16 for unchanged.
        if ((changed & 48) == 0) {
            changed = changed | (composer.changedInt(index) ? 32 : 16);
        }

        // 147 keeps bits 1, 2, 16 and 128; the result equals 146 only when both arguments are
        // known unchanged and bit 1 is clear, so any change forces a redraw.
        if ((changed & 147) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // An index past the end throws IndexOutOfBoundsException, and an element of another
            // type throws ClassCastException.
            PodControllerMenuItem item = (PodControllerMenuItem) this.items.get(index);
            FillElement fill = androidx.compose.foundation.layout.b_2.a;

            Function1 upperAction = this.onItemClick;
            // The non-short-circuit | makes all three changed() calls run every time, so the
            // composer records the same slots on every pass.
            boolean itemMatch = (composer.changed(upperAction) | composer.changed(item)) | composer.changed(this.content);

            Object cached = composer.rememberedValue();
            // A new click lambda is built on first composition or when any input changed;
            // otherwise the remembered one is reused.
            if (itemMatch || cached == ComposerConstants.EMPTY) {
                cached = new ItemClickLambda(upperAction, item, this.content, 7);
                composer.updateRememberedValue(cached);
            }

            Modifier animModifier = androidx.compose.foundation.a_2.c(fill, (Function0) cached);
            Modifier padded = androidx.compose.foundation.layout.b_2.e(animModifier, 0, Dimens.dp(2, composer));

            MenuComponents.MenuItemRow(padded, UiHelpers.painter(item.icon, composer), item.label, composer, 0, 0);
        }
        return Unit.INSTANCE;
    }
}
