/*
 * Sends a click to the static PoinActivationStatus.returnToDashboard, passing the activation
 * screen given at construction.
 */
package common.core.base.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PoinActivationStatus;

/** Back to the home dashboard after the activation. */
public class BackToHomeClickListener implements View.OnClickListener {
    private final PoinActivationStatus activity;

    public BackToHomeClickListener(PoinActivationStatus activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoinActivationStatus.returnToDashboard(activity);
    }
}
