package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** getBalance: keeps the airtime and LinkAja balances, then lists the payment methods. */
public class LoadBalanceCallback extends PaymentCallback {

    public LoadBalanceCallback(PaymentActivity that) {
        super(that);
    }

    @Override
    void onSuccess(JSONObject body) throws JSONException {
        that.airtimeBalanceData = body.getJSONObject("airtime");
        that.tcashBalanceData = body.getJSONObject("tcash");
        that.balanceLoaded = true;
        that.loadPaymentMethods();
    }
}
