package app.capacitor.http;

import android.os.Bundle;

import analytics.AnalyticsLogger;

/** Helpers that the container's Java code calls: an analytics event goes through AnalyticsLogger. */
public final class PluginUtils {

    private PluginUtils() {
    }

    public static void logAnalyticsEvent(String name, Bundle params) {
        AnalyticsLogger.getInstance().logEvent(name, params);
    }
}
