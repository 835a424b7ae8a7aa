package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;

/** The buy button: pays with the selected method. */
public class BeliClickListener implements View.OnClickListener {

    private final PaymentActivity that;

    public BeliClickListener(PaymentActivity that) {
        this.that = that;
    }

    @Override
    public void onClick(View v) {
        try {
            PaymentActivity.processPurchase(that);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
