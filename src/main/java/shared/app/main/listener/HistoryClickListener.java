/*
 * Click handler that PoinStatusCallback attaches to the status bar once an active member's status
 * has loaded. Each tap starts PoinHistoryActivity without finishing the dashboard.
 */
package shared.app.main.listener;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.activity.PoinDashboardActivity;
import com.brivivia.telkomselku.activity.PoinHistoryActivity;

/** Opens the POIN history from the dashboard's status bar. */
public class HistoryClickListener implements View.OnClickListener {
    private final PoinDashboardActivity activity;

    public HistoryClickListener(PoinDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, PoinHistoryActivity.class));
    }
}
