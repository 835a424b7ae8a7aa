package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** checkout: keeps the request's id and opens the PIN modal for the code that was sent. */
public class CheckoutCallback extends PaymentCallback {

    public CheckoutCallback(PaymentActivity that) {
        super(that);
    }

    @Override
    void onSuccess(JSONObject body) throws JSONException {
        that.requestId = body.getString("reqId");
        PaymentActivity.showPinModal(that);
    }
}
