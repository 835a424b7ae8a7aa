/*
 * On a successful balance answer, stores the airtime and tcash objects on the activity, then has
 * the activity build the payment methods.
 */
package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** getBalance: keeps the airtime and LinkAja balances, then lists the payment methods. */
public class LoadBalanceCallback extends PaymentCallback {

    public LoadBalanceCallback(PaymentActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(JSONObject body) throws JSONException {
        // A missing key throws here, before the flag is set, and PaymentCallback then shows its
        // error dialog.
        activity.airtimeBalanceData = body.getJSONObject("airtime");
        activity.tcashBalanceData = body.getJSONObject("tcash");
        activity.balanceLoaded = true;
        activity.loadPaymentMethods();
    }
}
