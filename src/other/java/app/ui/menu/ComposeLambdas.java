/*
 * Holds two composable lambdas that are wrapped once at class load, each under a fixed integer key
 * and built from a static ComposableLambda instance.
 */
package app.ui.menu;

import composition.ComposableLambdaHolder;

public abstract class ComposeLambdas {
    public static final ComposableLambdaHolder defaultBottomSheetContent;
    public static final ComposableLambdaHolder selectedBottomSheetContent;

    static {
        ComposableLambda composable1 = ComposableLambda.contentLambda;
        defaultBottomSheetContent = new ComposableLambdaHolder(282583217, false, composable1);

        ComposableLambda composable2 = ComposableLambda.previewLambda;
        selectedBottomSheetContent = new ComposableLambdaHolder(1179399958, false, composable2);
    }
}
