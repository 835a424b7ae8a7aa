/*
 * Handles the redemption response by opening the result screen with the detail data and the raw
 * answer, all as string extras. A 401 or a network failure opens nothing.
 */
package common.core.base.listener;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinDetailsActivity;
import com.brivivia.telkomselku.activity.PoinResponseActivity;
import com.google.gson.JsonObject;

import java.io.IOException;

import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's answer to a redemption, shown by the result screen; a success keeps the balance
 * left as "current_poin".
 */
public class RedeemCallback implements Callback<JsonObject> {
    private final PoinDetailsActivity activity;

    public RedeemCallback(PoinDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        activity.loadingLayout.setVisibility(View.GONE);
        // The loading layout is hidden first, so it is gone even on a 401.
        if (response.code() == 401) return;
        // A successful code with an empty body counts as a failure.
        boolean success = response.isSuccessful() && response.body() != null;
        // The answer stays as the default when reading the error body throws.
        String answer = "{}";
        try {
            answer = success ? response.body().toString() : response.errorBody().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The balance is stored only when the body carries poin. getAsInt expects a number there.
        if (success && response.body().has("poin")) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt("current_poin", response.body().get("poin").getAsInt()).apply();
        }
        // response_code and failure are sent as strings, so failure is "true" or "false".
        activity.startActivity(new Intent(activity, PoinResponseActivity.class)
                .putExtra("data", activity.poinData.toString())
                .putExtra("response", answer)
                .putExtra("response_code", String.valueOf(response.code()))
                .putExtra("failure", String.valueOf(!success))
                .putExtra("type", "poin")
                .putExtra("paymentMethod", "poin"));
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        activity.loadingLayout.setVisibility(View.GONE);
        DialogHelper.showError(activity.getString(R.string.error_title_default),
                activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
    }
}
