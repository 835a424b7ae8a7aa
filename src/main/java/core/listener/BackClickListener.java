/*
 * Passes a click on the checkout's back icon to PaymentActivity's static back handling, along with
 * the activity this listener was built with.
 */
package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** The back icon of the checkout. */
public class BackClickListener implements View.OnClickListener {

    private final PaymentActivity activity;

    public BackClickListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaymentActivity.backPressed(activity);
    }
}
