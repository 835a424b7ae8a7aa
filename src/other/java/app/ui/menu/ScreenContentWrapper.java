/*
 * A zero-argument-style restart lambda that holds the title, language, three callbacks and two
 * flag masks given at construction, and on each invoke with a Composer replays them into
 * MenuComponents.LanguageMenu, then returns Unit. No state changes after construction, so every
 * call repeats the same arguments.
 */
package app.ui.menu;

import app.collections.Lambda;
import app.menu.MenuComponents;

import core.Unit;

import functions.Function0;
import functions.Function1;
import functions.Function2;

import runtime.Composables;
import runtime.Composer;

/**
 * Recomposition entry that calls LanguageMenu again with the arguments captured at creation.
 */
public final class ScreenContentWrapper extends Lambda implements Function2
{
    public final String title;
    public final String language;
    public final Function0 onDismissRequest;
    public final Function0 onBackPressed;
    public final Function1 onMenuItemClick;
    /**
     * Flags captured at creation; invoke sets bit 0 on a copy before updateChangedFlags, so this
     * field itself stays as built.
     */
    public final int changed;
    /**
     * Passed to LanguageMenu unchanged on every invoke.
     */
    public final int defaults;

    public ScreenContentWrapper(String title, String language, Function0 onDismissRequest, Function0 onBackPressed, 
                                Function1 onMenuItemClick, int changed, int defaults) {
        // Arity 2 matches invoke's composer and flag arguments.
        super(2);

        this.title = title;
        this.language = language;
        this.onDismissRequest = onDismissRequest;
        this.onBackPressed = onBackPressed;
        this.onMenuItemClick = onMenuItemClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = ((Number) changedArg).intValue();
        
        // Only the captured flags are passed on, with bit 0 set. The composer's own flag argument
        // is not used.
        int updatedChanged = Composables.updateChangedFlags(this.changed | 1);

        // Arguments go in the same order as the fields, with the composer and both masks last.
        MenuComponents.LanguageMenu(
            this.title,
            this.language,
            this.onDismissRequest,
            this.onBackPressed,
            this.onMenuItemClick,
            composer,
            updatedChanged,
            this.defaults
        );
        
        return Unit.INSTANCE;
    }
}
