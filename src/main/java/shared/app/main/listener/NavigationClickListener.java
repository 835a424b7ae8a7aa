package shared.app.main.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PoinDashboardActivity;

/** The POIN dashboard's back icon: leaves as the back key does. */
public class NavigationClickListener implements View.OnClickListener {
    private final PoinDashboardActivity activity;

    public NavigationClickListener(PoinDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoinDashboardActivity.callSuperOnBackPressed(activity);
    }
}
