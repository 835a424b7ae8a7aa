package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;
import com.chaos.view.PinView;

import org.json.JSONException;

/** The PIN modal's confirm button: pays with the code typed in, as the request's token. */
public class PinConfirmClickListener implements View.OnClickListener {

    private final PaymentActivity that;
    private final PinView pin;

    public PinConfirmClickListener(PaymentActivity that, PinView pin) {
        this.that = that;
        this.pin = pin;
    }

    @Override
    public void onClick(View v) {
        that.token = pin.getText().toString();
        try {
            PaymentActivity.requestPayment(that);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
