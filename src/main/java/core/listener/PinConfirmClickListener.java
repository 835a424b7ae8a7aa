package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;
import com.chaos.view.PinView;

import org.json.JSONException;

/** The PIN modal's confirm button: pays with the code typed in, as the request's token. */
public class PinConfirmClickListener implements View.OnClickListener {

    private final PaymentActivity activity;
    private final PinView pin;

    public PinConfirmClickListener(PaymentActivity activity, PinView pin) {
        this.activity = activity;
        this.pin = pin;
    }

    @Override
    public void onClick(View v) {
        activity.token = pin.getText().toString();
        try {
            PaymentActivity.requestPayment(activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
