/*
 * Opens the dashboard and then finishes this status screen, so back does not return to it.
 */
package common.core.base.listener;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.activity.PoinActivationStatus;
import com.brivivia.telkomselku.activity.PoinDashboardActivity;

/** "Lihat POIN" after the activation: the POIN dashboard, opened afresh. */
public class ViewPoinClickListener implements View.OnClickListener {
    private final PoinActivationStatus activity;

    public ViewPoinClickListener(PoinActivationStatus activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing dashboard in the task has the activities above
        // it removed and is recreated, since SINGLE_TOP is not set.
        activity.startActivity(new Intent(activity, PoinDashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
