/*
 * Turns clicks on the number-entry screen into actions, dispatched by view id. The continue button
 * normalizes the typed number and validates it. It then posts the number to the login endpoint
 * with Retrofit. The loading layout stays visible until either callback runs. A successful
 * response saves the number and opens the redirect screen. Any other outcome shows the default
 * error dialog. The terms sheet is shown from either of its two links and hidden by its close
 * button, always together with its shade.
 */
package com.mobile.app.ui.presenter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.LoginMsisdnMlInputActivity;
import com.brivivia.telkomselku.activity.LoginMsisdnMlRedirectActivity;
import com.brivivia.telkomselku.app;
import com.google.gson.JsonObject;

import java.util.HashMap;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import client.mobile.common.util.MsisdnFormatter;
import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The number entry's logic: a valid number gets a login link sent to it, and the screen waiting for
 * that link opens; the terms sheet opens from its links and closes again.
 */
public class LoginMsisdnMlInputPresenter {

    private final LoginMsisdnMlInputActivity activity;

    public LoginMsisdnMlInputPresenter(LoginMsisdnMlInputActivity activity) {
        this.activity = activity;
    }

    /**
     * Ids that match no branch are ignored.
     */
    public void handleClick(int id) {
        if (id == R.id.lanjut_layout) {
            // The text is normalized before validation, so the regex sees the formatted number,
            // not the raw input.
            requestLoginLink(MsisdnFormatter.normalize(activity.getPhoneInput().getText().toString()));
        } else if (id == R.id.snk2 || id == R.id.snk4) {
            // The shade and the sheet are shown together, and hideBottomSheet hides both, so
            // neither is left visible on its own.
            activity.getShadeLayout().setVisibility(View.VISIBLE);
            activity.getBottomSheetContainer().setVisibility(View.VISIBLE);
        } else if (id == R.id.close_tnc) {
            hideBottomSheet();
        } else if (id == R.id.atom_icon_navigation_bar) {
            activity.onBackPressed();
        }
    }

    public void hideBottomSheet() {
        activity.getBottomSheetContainer().setVisibility(View.GONE);
        activity.getShadeLayout().setVisibility(View.GONE);
    }

    private void requestLoginLink(String msisdn) {
        // String.matches must cover the whole string: 628 followed by 7 to 11 digits, 10 to 14
        // digits in all. For example, 6281234567890 (628 plus 10 digits) passes, while 0812345678
        // fails.
        if (!msisdn.matches("628\\d{7,11}")) {
            activity.getInvalidInputText().setVisibility(View.VISIBLE);
            return;
        }
        // This clears any invalid-number message left from an earlier attempt.
        activity.getInvalidInputText().setVisibility(View.GONE);
        activity.getLoadingLayout().setVisibility(View.VISIBLE);
        HashMap<String, Object> body = new HashMap<>();
        body.put("msisdn", msisdn);
        new ApiManager(activity).getClient(false, false).create(ApiService.class).requestLogin(body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        activity.getLoadingLayout().setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // The number is saved only after the server accepts it, so the
                            // redirect screen finds the number that was just used.
                            app.saveMsisdn(activity, msisdn);
                            activity.startActivity(new Intent(activity, LoginMsisdnMlRedirectActivity.class));
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        activity.getLoadingLayout().setVisibility(View.GONE);
                        showError();
                    }
                });
    }

    private void showError() {
        DialogHelper.showError(activity.getString(R.string.error_title_default),
                activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
    }
}
