package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** The PIN modal's "resend": checks out again, which sends a new code. */
public class ResendPinClickListener implements View.OnClickListener {

    private final PaymentActivity activity;

    public ResendPinClickListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaymentActivity.checkout(activity);
    }
}
