/*
 * Callback that AnalyticsBridge wraps and registers per origin, taking an id and a bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface MessageTriggerListener {
    void onMessageTriggered(int id, Bundle bundle);
}
