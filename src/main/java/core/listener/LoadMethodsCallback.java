package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** getPaymentMethods: keeps the methods the server offers, then loads the balances. */
public class LoadMethodsCallback extends PaymentCallback {

    public LoadMethodsCallback(PaymentActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(JSONObject body) throws JSONException {
        activity.paymentMethodsArray = body.getJSONArray("paymentMethods");
        PaymentActivity.loadBalance(activity);
    }
}
