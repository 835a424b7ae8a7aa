package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** The PIN modal's close button. */
public class ClosePinModalListener implements View.OnClickListener {

    private final PaymentActivity that;

    public ClosePinModalListener(PaymentActivity that) {
        this.that = that;
    }

    @Override
    public void onClick(View v) {
        that.pinModal.setVisibility(View.GONE);
    }
}
