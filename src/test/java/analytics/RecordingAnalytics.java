package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the events the app logs to Firebase Analytics: the one shadow of FirebaseAnalytics for
 * every test that instruments com.google.firebase.analytics (its instance is shared between them).
 */
@Implements(FirebaseAnalytics.class)
public class RecordingAnalytics {
    public static final List<String> events = new ArrayList<>();
    public static final List<Bundle> params = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
    }

    public static void clear() {
        events.clear();
        params.clear();
    }
}
