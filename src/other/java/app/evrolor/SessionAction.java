/*
 * Wraps four fixed session operations as no-argument callables, chosen by kind. ACTION_CLEAR emits
 * ClearEvent, ACTION_RESET and ACTION_RETRY both emit ResetEvent, and ACTION_END unregisters
 * AdjustBridge. invoke performs the operation and returns Y5.p_2.a.
 */
package app.evrolor;

import app.cache.jobs.ClearEvent;
import app.cache.jobs.ResetEvent;
import app.cache.jobs.SessionEvents;

import com.adjust.sdk.webbridge.AdjustBridge;

public final class SessionAction extends l6.j implements k6.a_2 {
    public static final SessionAction ACTION_CLEAR = new SessionAction(0, 0);
    public static final SessionAction ACTION_RESET = new SessionAction(0, 1);
    public static final SessionAction ACTION_RETRY = new SessionAction(0, 2);
    public static final SessionAction ACTION_END = new SessionAction(0, 3);
    public final int kind;

    public SessionAction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        ResetEvent resetEvent = ResetEvent.INSTANCE;
        Y5.p_2 unit = Y5.p_2.a;
        // Any kind above 2, not only 3, reaches the unregister branch, so a new kind needs its own
        // case to avoid unregistering the bridge.
        switch (this.kind) {
            case 0:
                {
                    SessionEvents.emit(ClearEvent.INSTANCE);
                    return unit;
                }
            case 1:
                {
                    SessionEvents.emit(resetEvent);
                    return unit;
                }
            case 2:
                {
                    SessionEvents.emit(resetEvent);
                    return unit;
                }
            default:
                AdjustBridge.unregister();
                return unit;
        }
    }
}
