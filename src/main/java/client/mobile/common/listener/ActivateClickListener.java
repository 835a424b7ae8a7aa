/*
 * Activates POIN when the button is tapped. The loading overlay shows, and the activation call is
 * stored in the activity's call field and sent. Its answer hides the overlay. Success replaces
 * this screen with the activation status screen. Any other outcome except a 401 shows the default
 * error dialog.
 */
package client.mobile.common.listener;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinActivateNowActivity;
import com.brivivia.telkomselku.activity.PoinActivationStatus;
import com.google.gson.JsonObject;

import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** "Aktivasi": activates the member's POIN, then shows the activation status screen. */
public class ActivateClickListener implements View.OnClickListener {
    private final PoinActivateNowActivity activity;

    public ActivateClickListener(PoinActivateNowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // Kept in the activity's field, so the activity holds the call that is in flight.
        activity.call = activity.apiService.activatePoin();
        activity.call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                activity.loadingLayout.setVisibility(View.GONE);
                // A 401 gets no dialog here, because on a client that ApiManager built as
                // authorized, that answer has already ended the session and opened the login
                // screen.
                if (response.isSuccessful()) {
                    activity.startActivity(new Intent(activity, PoinActivationStatus.class));
                    activity.finish();
                } else if (response.code() != 401) {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                activity.loadingLayout.setVisibility(View.GONE);
                DialogHelper.showError(activity.getString(R.string.error_title_default),
                        activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
            }
        });
    }
}
