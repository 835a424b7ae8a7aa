/*
 * Runs startup initializers named in a metadata bundle, creating each one once and only after its
 * dependencies. getInstance lazily builds a single process-wide instance with double-checked
 * locking. discoverComponents collects bundle keys whose value equals a marker string, loads those
 * classes and passes each one to initializeComponent. That method instantiates the Initializer
 * reflectively, first initializes its listed dependencies recursively, then caches the created
 * object in components keyed by class. A shared initializing set detects dependency cycles.
 */
package startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import errors.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tracing.TraceCompat;

public final class AppInitializer {
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * object.
     */
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    public final Context appContext;
    /**
     * Created values keyed by Initializer class; this cache stops a component from being created
     * twice.
     */
    public final HashMap components = new HashMap();
    /**
     * Holds the Initializer classes found in the bundle, which are then initialized in turn.
     */
    public final HashSet initializedComponents;

    public AppInitializer(Context context) {
        // The application context is kept so that the singleton does not hold on to a
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.initializedComponents = new HashSet();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(Bundle bundle) {
        Context context = this.appContext;
        // Metadata value that marks an entry as an initializer class.
        String startup = context.getString(2131820571);
        // A null bundle means nothing is discovered and nothing is initialized.
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    if (startup.equals(bundle.getString(key, (String) null))) {
                        // A class that cannot be loaded becomes a StartupException below; loaded
                        // classes that do not implement Initializer are skipped.
                        Class<?> cls = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.initializedComponents.add(cls);
                        }
                    }
                }
                // initializing holds the classes on the current initialization path and is shared by
                // the whole walk, so cycles are found.
                for (Object componentClass : this.initializedComponents) {
                    initializeComponent((Class) componentClass, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException((Throwable) exception);
            }
        }
    }

    public final Object initializeComponent(Class cls, HashSet initializing) {
        try {
            if (TraceCompat.isEnabled()) {
                Trace.beginSection(cls.getSimpleName());
            }
            // A class already on the current path means a dependency loop. For example, if A
            // depends on B and B on A, A is added to the set, B is entered, and B's dependency A
            // is found in the set.
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            HashMap hashMap = this.components;
            Object component;
            if (!hashMap.containsKey(cls)) {
                initializing.add(cls);
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            // Dependencies that were already created are skipped; all others
                            // recurse with the same path set.
                            if (!hashMap.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    component = initializer.create(this.appContext);
                    // The class leaves the path only after create succeeds, and is then cached.
                    initializing.remove(cls);
                    hashMap.put(cls, component);
                } catch (Throwable throwable) {
                    // Any reflection or create failure is wrapped as a StartupException, including
                    // a cycle IllegalStateException raised in a nested call.
                    throw new StartupException(throwable);
                }
            } else {
                // A cached component is returned at once, without running its initializer again.
                Object cached = hashMap.get(cls);
                Trace.endSection();
                return cached;
            }
            Trace.endSection();
            return component;
        } catch (Throwable error) {
            Trace.endSection();
            throw error;
        }
    }
}
