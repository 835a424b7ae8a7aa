package com.google.firebase.remoteconfig;

import com.brivivia.telkomselku.utils.BaseConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
 * here serves; only the members the app calls. Its values come from the stand-in back end
 * (GET /remote-config, answered by stubs/server/AnalyticsConfigRoutes) at the placeholder host
 * below, which BaseConfig points at the `app.server` setting. Firebase's servers are never reached.
 */
public class FirebaseRemoteConfig {

    private static final String FETCH_URL = "https://remoteconfig.example/remote-config";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new ConcurrentHashMap<>();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Fetches the parameters and makes them the active values; true when a value changed. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            JSONObject entries = new JSONObject(fetch()).getJSONObject("entries");
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, entries.getString(key));
            }
            synchronized (active) {
                boolean changed = !fetched.equals(active);
                active.clear();
                active.putAll(fetched);
                return changed;
            }
        });
    }

    /** The active value of a parameter, or "" when it has none. */
    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private static String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BaseConfig.url(FETCH_URL)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
