package core.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;

import org.json.JSONObject;

/** getPackages: the list is loaded; its loading shimmer hides. */
public class LoadPackagesCallback extends PaymentCallback {

    public LoadPackagesCallback(PaymentActivity that) {
        super(that);
    }

    @Override
    void onSuccess(JSONObject body) {
        that.paymentShimmer.setVisibility(View.GONE);
    }
}
