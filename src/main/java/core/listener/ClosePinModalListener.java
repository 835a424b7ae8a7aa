/*
 * Hides the held PaymentActivity's PIN modal on click; the view stays in the layout as GONE, so it
 * can be made visible again.
 */
package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** The PIN modal's close button. */
public class ClosePinModalListener implements View.OnClickListener {

    private final PaymentActivity activity;

    public ClosePinModalListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pinModal.setVisibility(View.GONE);
    }
}
