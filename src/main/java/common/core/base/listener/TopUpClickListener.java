package common.core.base.listener;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.activity.DashboardActivity;
import com.brivivia.telkomselku.activity.PoinDetailsActivity;

/** A balance too low to redeem: opens the shop (the dashboard's tab 1), where credit is bought. */
public class TopUpClickListener implements View.OnClickListener {
    private final PoinDetailsActivity activity;

    public TopUpClickListener(PoinDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, DashboardActivity.class).putExtra("page", 1));
    }
}
