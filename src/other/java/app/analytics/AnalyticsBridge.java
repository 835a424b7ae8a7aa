/*
 * Forwards analytics events and listener registrations to a measurement handle, after filtering
 * them through EventRules. logEvent drops any event whose origin is in excludedOrigins or that
 * fails the parameter or event checks, then passes the rest to the handle's target.
 * registerListener wraps a listener in an object chosen by origin, registers that wrapper on the
 * handle and records it in the listeners map. Only the origins "fiam" and "clx" ever yield a
 * handle, and a second registration for an origin already in the map is ignored.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.s0_2;

import common.ListenerRecord;
import common.Preconditions;

import connector.EventRules;
import connector.ListenerAdapter;

import handles.ListenerHandle;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import measurement.MeasurementHandle;

public final class AnalyticsBridge implements AnalyticsApi {
    /**
     * Volatile, so a value written by one thread is seen by readers on other threads.
     */
    public static volatile AnalyticsBridge instance;
    public final MeasurementHandle client;
    /**
     * Maps an origin string to the wrapper registered for it; this class only adds entries and
     * never removes them.
     */
    public final ConcurrentHashMap listeners;

    public AnalyticsBridge(MeasurementHandle handle) {
        Preconditions.checkNotNull(handle);
        this.client = handle;
        this.listeners = new ConcurrentHashMap<>();
    }

    public final void logEvent(String origin, String name, Bundle bundle) {
        // Swapping null for an empty bundle means the rule checks and the "_r" insert below never
        // see null.
        if (bundle == null) bundle = new Bundle();

        boolean defaultCheck = !EventRules.excludedOrigins.contains(origin);
        if (!defaultCheck) return;

        // Both rule checks must pass; a failure drops the event with no signal to the caller.
        if (!EventRules.isValidParams(bundle, name)) return;
        if (!EventRules.isAllowedEvent(origin, name, bundle)) return;

        // For origin "clx" with name "_ae", "_r" is set to 1 before sending, which changes the
        // caller's own bundle in place whenever it was non-null.
        if ("clx".equals(origin) && "_ae".equals(name)) {
            bundle.putLong("_r", 1L);
        }

        // A target of any other type throws ClassCastException here.
        j0_2 sdk = (j0_2) this.client.target;
        sdk.getClass();
        sdk.b(new s0_2(sdk, origin, name, bundle, true));
    }

    public final ListenerHandle registerListener(String origin, MessageTriggerListener listener) {
        Preconditions.checkNotNull(listener);
        // An excluded origin gets null back and nothing is registered.
        boolean allowed = !EventRules.excludedOrigins.contains(origin);
        if (!allowed) {
            return null;
        }

        Object holder;
        boolean isEmpty = origin.isEmpty();
        ConcurrentHashMap concurrentHashMap = this.listeners;
        // An origin already mapped to a non-null holder falls through to the final null, so a
        // second listener is ignored. An empty origin enters this branch but matches neither name,
        // so it also ends with null.
        if (isEmpty || !concurrentHashMap.containsKey(origin) || 
            concurrentHashMap.get(origin) == null) {
            
            boolean equals = "fiam".equals(origin);
            MeasurementHandle handle = this.client;
            if (equals) {
                // For "fiam" the listener goes into a ListenerRecord that is registered through a
                // ListenerAdapter with tag 0; eventNames is given an empty set only after
                // registration.
                ListenerRecord record = new ListenerRecord(23, false);
                record.listener = listener;
                handle.registerEventListener(new ListenerAdapter(0, record));
                record.eventNames = new HashSet<>();
                holder = record;
            } else if ("clx".equals(origin)) {
                // For "clx" the listener becomes the target of a fresh MeasurementHandle, which is
                // registered through a ListenerAdapter with tag 1.
                MeasurementHandle clxHandle = new MeasurementHandle(9);
                clxHandle.target = listener;
                handle.registerEventListener(new ListenerAdapter(1, clxHandle));
                holder = clxHandle;
            } else {
                holder = null;
            }

            if (holder == null) {
                return null;
            }

            // The holder is stored only once registration has returned without throwing; the
            // handle returned holds neither origin nor holder.
            concurrentHashMap.put(origin, holder);
            return new ListenerHandle(5);
        }
        return null;
    }
}
