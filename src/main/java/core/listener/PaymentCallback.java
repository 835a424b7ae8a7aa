package core.listener;

import android.os.Bundle;
import android.view.View;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PaymentActivity;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What PaymentActivity's API callbacks share: the loading overlay hides, a good answer goes to
 * {@link #onSuccess}, and a failed call shows the screen's error dialog and logs "error_load" (a 401
 * is left to ApiManager, which ends the session).
 */
class PaymentCallback implements Callback<JsonObject> {

    final PaymentActivity activity;

    PaymentCallback(PaymentActivity activity) {
        this.activity = activity;
    }

    void onSuccess(JSONObject body) throws JSONException {
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        activity.loadingLayout.setVisibility(View.GONE);
        try {
            if (response.isSuccessful() && response.body() != null) onSuccess(new JSONObject(response.body().toString()));
            else if (response.code() != 401) failed();
        } catch (JSONException e) {
            failed();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        activity.loadingLayout.setVisibility(View.GONE);
        if (!call.isCanceled()) failed();
    }

    final void failed() {
        DialogHelper.showError(activity.getString(R.string.error_title_default), activity.getString(R.string.error_detail_default),
                activity.getString(R.string.error_button_label), activity);
        Bundle eventExtra = new Bundle();
        eventExtra.putString("error_title", activity.getString(R.string.api_call_failed));
        eventExtra.putString("error_detail", activity.getString(R.string.error_detail_default));
        activity.analytics.logEvent("error_load", eventExtra);
    }
}
