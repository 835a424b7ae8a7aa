/*
 * Two fixed composable bodies, chosen by variant and exposed as the statics contentLambda and
 * previewLambda, which ComposeLambdas wraps. Variant 0 emits a spacer whose modifier is built from
 * 38 and 5 dp. Any other variant emits a surface with 50 percent rounded corners and a fixed
 * color. That surface's content is defaultBottomSheetContent, which wraps contentLambda, so the
 * variant-1 body draws the variant-0 spacer inside its surface.
 */
package app.ui.menu;

import app.collections.Lambda;

import core.Unit;

import dimens.Dimens;

import functions.Function2;

import graphics.ColorFunctions;

import layout.Spacers;

import material.Surfaces;

import runtime.Composer;

import shapes.RoundedCorners;

import ui.Modifier;
import ui.ModifierCompanion;

public final class ComposableLambda extends Lambda implements Function2
{
    public static final ComposableLambda contentLambda = new ComposableLambda(2, 0);
    public static final ComposableLambda previewLambda = new ComposableLambda(2, 1);
    /**
     * 0 selects the spacer body; any other value, as used by previewLambda, selects the surface
     * body.
     */
    public final int variant;

    public ComposableLambda(int arity, int variant) {
        super(arity);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // When the masked changed flags equal 2, no input is reported as new, so if the
                // composer is also skipping, the group is skipped and the previous output is kept.
                if ((intValue & 11) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Modifier modFill = androidx.compose.foundation.layout.b_2.i(
                         Dimens.dp(38, composer),
                         Dimens.dp(5, composer)
                    );
                    Spacers.spacer(modFill, composer, 0);
                }
                return Unit.INSTANCE;

            default:
                Composer composer2 = (Composer) composerArg;
                int intValue2 = ((Number) changedArg).intValue();
                if ((intValue2 & 11) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    Modifier padding = androidx.compose.foundation.layout.b_2.g(
                        ModifierCompanion.INSTANCE,
                        0.0f,
                        Dimens.dp(6, composer2),
                        0.0f,
                        0.0f,
                        13
                    );
                    // The surface receives the padded modifier built from a 6 dp value, this
                    // color, and defaultBottomSheetContent as its body.
                    long handleColor = ColorFunctions.color(4293519597L);

                    Surfaces.surface(
                        padding,
                        RoundedCorners.percent(50),
                        handleColor,
                        0L,
                        0.0f,
                        null,
                        ComposeLambdas.defaultBottomSheetContent,
                        composer2,
                        12583296,
                        120
                    );
                }
                return Unit.INSTANCE;
        }
    }
}
