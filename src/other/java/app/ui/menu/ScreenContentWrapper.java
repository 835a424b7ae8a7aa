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
    public final String description;
    public final Function0 primaryAction;
    public final Function0 secondaryAction;
    public final Function1 contentSlot;
    public final int changed;
    public final int defaultFlags;

    public ScreenContentWrapper(String title, String description, Function0 primaryAction, Function0 secondaryAction, 
                                Function1 contentSlot, int changed, int defaultFlags) {
        super(2);

        this.title = title;
        this.description = description;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.contentSlot = contentSlot;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        
        // Only the captured flags are passed on, with bit 0 set. The composer's own flag argument
        // is not used.
        int updatedChanged = Composables.updateChangedFlags(this.changed | 1);

        MenuComponents.LanguageMenu(
            this.title,
            this.description,
            this.primaryAction,
            this.secondaryAction,
            this.contentSlot,
            composer,
            updatedChanged,
            this.defaultFlags
        );
        
        return Unit.INSTANCE;
    }
}
