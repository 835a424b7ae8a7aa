/*
 * Captures a composable's arguments so it can be called again later with only a composer and a
 * flag value. switchId picks the target: 0 calls MeatBallMenuButton.Content, 1 calls
 * PodMeatBallMenu.Content, and any other value calls ScreenScaffold.Content. The first constructor
 * serves the two menu targets and takes switchId; the second fixes switchId at 2 for the scaffold.
 * Because the fields are loosely typed, invoke casts state and secondaryContent to whatever the
 * chosen target needs.
 */
package app.ui.menu;

import app.collections.Lambda;
import app.render.base.MeatBallMenuButton;

import controller.PodMeatBallMenu;

import core.Function;
import core.Unit;

import functions.Function0;
import functions.Function2;

import runtime.Composables;
import runtime.Composer;

import screens.ScreenScaffold;

import state.ContentState;

import ui.Modifier;

public final class ComposeLambdaWrapper extends Lambda implements Function2
{
    public final int switchId;
    public final Modifier modifier;
    /**
     * Holds MeatBallMenuColors for ids 0 and 1 and ContentState for the scaffold; a mismatched
     * pairing fails with ClassCastException in invoke.
     */
    public final Object state;
    public final Function0 content;
    /**
     * A Function0 for the menu targets and a Function2 for the scaffold, stored under their shared
     * supertype.
     */
    public final Function secondaryContent;
    public final int changed;
    /**
     * The default-argument mask, passed through to the target unchanged.
     */
    public final int defaults;

    /**
     * Menu form; switchId decides which of the two menu targets invoke calls.
     */
    public ComposeLambdaWrapper(Modifier modifier, MeatBallMenuColors state, Function0 content, Function0 secondaryContent, int changed, int defaults, int switchId) {
        super(2);

        this.switchId = switchId;
        this.modifier = modifier;
        this.state = state;
        this.content = content;
        this.secondaryContent = secondaryContent;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (switchId) {
            case 0:
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // The incoming flag argument is read but not forwarded; only the stored changed
                // value with bit 1 set is passed on, so a stored 6 becomes 7 before
                // updateChangedFlags.
                int updatedChanged = Composables.updateChangedFlags(this.changed | 1);
                MeatBallMenuButton.Content(
                    this.modifier,
                    (MeatBallMenuColors) this.state,
                    this.content,
                    (Function0) this.secondaryContent,
                    composer,
                    updatedChanged,
                    this.defaults
                );
                return Unit.INSTANCE;

            case 1:
                Composer composer1 = (Composer) composerArg;
                int intValue1 = ((Number) changedArg).intValue();
                int updatedChanged1 = Composables.updateChangedFlags(this.changed | 1);
                PodMeatBallMenu.Content(
                    this.modifier,
                    (MeatBallMenuColors) this.state,
                    this.content,
                    (Function0) this.secondaryContent,
                    composer1,
                    updatedChanged1,
                    this.defaults
                );
                return Unit.INSTANCE;

            default:
                Composer composer2 = (Composer) composerArg;
                int intValue2 = ((Number) changedArg).intValue();
                int updatedChanged2 = Composables.updateChangedFlags(this.changed | 1);
                // The scaffold takes content first and modifier second, the reverse of the menu
                // targets.
                ScreenScaffold.Content(
                    this.content,
                    this.modifier,
                    (ContentState) this.state,
                    (Function2) this.secondaryContent,
                    composer2,
                    updatedChanged2,
                    this.defaults
                );
                return Unit.INSTANCE;
        }
    }

    /**
     * Scaffold form; switchId is fixed at 2, so invoke always reaches the default branch.
     */
    public ComposeLambdaWrapper(Function0 content, Modifier modifier, ContentState state, Function2 secondaryContent, int changed, int defaults) {
        super(2);

        this.switchId = 2;
        this.content = content;
        this.modifier = modifier;
        this.state = state;
        this.secondaryContent = secondaryContent;
        this.changed = changed;
        this.defaults = defaults;
    }
}
