/*
 * Runs process start-up: stores itself in the static instance, logs an app_open analytics event,
 * starts the Adjust SDK with warning-level logging, registers AppLifecycleCallbacks, then runs
 * KoinSetupBlock against a new f8.a_2 object under a lock. Any Throwable from these steps is
 * rethrown unchecked through sneakyThrow, so start-up stops at the step that failed.
 */
package com.brivivia.telkomselku;

import app.dispatch.KoinSetupBlock;

import N6.d_2;

import O4.v_2;

import app.lifecycle.AppLifecycleCallbacks;

import Y5.i_2;

import app.capacitor.http.PluginUtils;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

public final class MyTselGoApplication extends Application {
    public static MyTselGoApplication instance;

    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            instance = this;
            PluginUtils.logAnalyticsEvent("app_open", d_2.c(new i_2("description", "App opened")));
            AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
            adjustConfig.setLogLevel(LogLevel.WARN);
            Adjust.initSdk(adjustConfig);
            registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
            KoinSetupBlock koinSetup = new KoinSetupBlock(26, this);
            // Inside the lock the check, the store and the configure step form one unit, so a
            // second start sees the stored value and throws before configuring anything.
            synchronized (g8.a_2.a) {
                f8.a_2 koinApplication = new f8.a_2();
                if (g8.a_2.b != null) {
                    throw new v_2("A Koin Application has already been started");
                }
                g8.a_2.b = koinApplication.a;
                koinSetup.configure(koinApplication);
                koinApplication.a.k();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
