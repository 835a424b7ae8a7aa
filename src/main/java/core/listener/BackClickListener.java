package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** The back icon of the checkout. */
public class BackClickListener implements View.OnClickListener {

    private final PaymentActivity that;

    public BackClickListener(PaymentActivity that) {
        this.that = that;
    }

    @Override
    public void onClick(View v) {
        PaymentActivity.backPressed(that);
    }
}
