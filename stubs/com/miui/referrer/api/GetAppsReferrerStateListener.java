package com.miui.referrer.api;

/**
 * Stand-in for the listener of Xiaomi's GetApps install referrer library, which no registry here
 * serves. The AppsFlyer SDK (served) implements it and asks for the library's client only when the
 * client class is present, which it is not here; on the JVM the interface must still load.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
