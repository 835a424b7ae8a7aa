/*
 * Starts the purchase on the held PaymentActivity when the buy button is clicked; a JSONException
 * from that call is printed and not passed on.
 */
package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;

/** The buy button: pays with the selected method. */
public class BeliClickListener implements View.OnClickListener {

    private final PaymentActivity activity;

    public BeliClickListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            PaymentActivity.processPurchase(activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
