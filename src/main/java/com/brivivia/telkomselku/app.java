package com.brivivia.telkomselku;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The older screens' shared state: analytics, the app's context, what the login stored (token,
 * number, postpaid status), the kept deep link and the last analytics event, in preferences "app".
 */
public final class app {

    public static FirebaseAnalytics firebaseAnalytics;
    public static Context context;

    private app() {
    }

    /** Called by each older screen (BaseActivity) before it uses this class. */
    public static void init(Context from) {
        context = from.getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private static SharedPreferences prefs(Context from) {
        return from.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private static void save(Context from, String key, String value) {
        prefs(from).edit().putString(key, value).apply();
    }

    /** The session of a verified login: its token and whether the number is postpaid ("true"/"false"). */
    public static void saveLogin(Context from, String token, String postpaid) {
        save(from, "token", token);
        save(from, "postpaid", postpaid);
    }

    public static String getToken(Context from) {
        return prefs(from).getString("token", "");
    }

    public static String getPostpaidStatus(Context from) {
        return prefs(from).getString("postpaid", "false");
    }

    /** The number the login is for. */
    public static void saveMsisdn(Context from, String msisdn) {
        save(from, "msisdn", msisdn);
    }

    public static String getMsisdn(Context from) {
        return prefs(from).getString("msisdn", "");
    }

    /** A package-details link that the app was opened with, to open once the login is done. */
    public static void saveDeeplink(Context from, String deeplink) {
        save(from, "deeplink", deeplink);
    }

    public static String getDeeplink(Context from) {
        return prefs(from).getString("deeplink", "");
    }

    /** The last analytics event, sent as "previous_event" by the next screen. */
    public static void saveLastEvent(Context from, String event) {
        save(from, "previous_event", event);
    }

    /** Logs an analytics event that has no parameters and keeps it as the last event. */
    public static void logEvent(Context from, String event) {
        FirebaseAnalytics.getInstance(from).logEvent(event, null);
        saveLastEvent(from, event);
    }

    public static String getPreviousEvent() {
        return prefs(context).getString("previous_event", "");
    }
}
