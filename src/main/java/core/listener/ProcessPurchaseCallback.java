/*
 * Replaces PaymentCallback's response handling for a purchase: every answer except a 401 opens
 * PaymentResponseActivity instead of an error dialog, passing as extras the request data, the raw
 * body or error body, the status code, a failure flag, the purchase key, the chosen method and
 * bMsisdn.
 */
package core.listener;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.activity.PaymentActivity;
import com.brivivia.telkomselku.activity.PaymentResponseActivity;
import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * purchase: the result screen opens with the server's answer, whether it succeeded or refused (a
 * 401 is left to ApiManager).
 */
public class ProcessPurchaseCallback extends PaymentCallback {

    public ProcessPurchaseCallback(PaymentActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        activity.loadingLayout.setVisibility(View.GONE);
        if (response.code() == 401) return;
        String answer = "";
        try {
            // If reading the error body fails, the answer stays an empty string, and the result
            // screen still opens with the code and failure flag.
            answer = response.isSuccessful() ? String.valueOf(response.body()) : response.errorBody().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(activity.getApplicationContext(), PaymentResponseActivity.class)
                .putExtra("data", activity.rawData)
                .putExtra("response", answer)
                .putExtra("response_code", String.valueOf(response.code()))
                .putExtra("failure", String.valueOf(!response.isSuccessful()))
                .putExtra("type", activity.purchaseKey)
                .putExtra("paymentMethod", activity.paymentAdapter.selectedMethod)
                .putExtra("bMsisdn", activity.bMsisdn));
    }
}
