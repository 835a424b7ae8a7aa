package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONObject;

/** getPackages: the list is loaded; its loading shimmer hides. */
public class LoadPackagesCallback extends PaymentCallback {

    public LoadPackagesCallback(PaymentActivity activity) {
        super(activity);
    }

    @Override
    void onSuccess(JSONObject body) {
        activity.paymentShimmer.setVisibility(View.GONE);
    }
}
