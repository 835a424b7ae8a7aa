/*
 * Five shared zero-argument callbacks, tagged with indexes 0 to 4, serve where a callback with no
 * effect is needed. invoke branches on the index, but each branch returns the same Unit value.
 */
package app.ui.menu;

import app.collections.Lambda;

import core.Unit;

import functions.Function0;

/**
 * Every index, including any above 4, returns Unit and does nothing else, so each shared instance
 * is a no-op callback.
 */
public final class UnitLambda extends Lambda implements Function0
{
    /**
     * Arity 0 matches the zero-argument invoke of Function0.
     */
    public static final UnitLambda empty0 = new UnitLambda(0, 0);
    public static final UnitLambda empty1 = new UnitLambda(0, 1);
    public static final UnitLambda empty2 = new UnitLambda(0, 2);
    public static final UnitLambda empty3 = new UnitLambda(0, 3);
    public static final UnitLambda empty4 = new UnitLambda(0, 4);
    
    /**
     * Chooses a switch branch only; it never changes the result.
     */
    public final int index;

    public UnitLambda(int arity, int index) {
        super(arity);
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: return Unit.INSTANCE;
            case 1: return Unit.INSTANCE;
            case 2: return Unit.INSTANCE;
            case 3: return Unit.INSTANCE;
            default: 
                return Unit.INSTANCE;
        }
    }
}
