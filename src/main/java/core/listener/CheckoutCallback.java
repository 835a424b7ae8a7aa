package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** checkout: keeps the request's id and opens the PIN modal for the code that was sent. */
public class CheckoutCallback extends PaymentCallback {

    public CheckoutCallback(PaymentActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(JSONObject body) throws JSONException {
        activity.requestId = body.getString("reqId");
        PaymentActivity.showPinModal(activity);
    }
}
