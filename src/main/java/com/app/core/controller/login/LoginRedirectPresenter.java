/*
 * Verifies the login link and resends it. handleRedirect takes the token from the link's query and
 * sends it to the server. The server's answer stores the number, the session token and the
 * postpaid status before the next screen opens in a fresh task. handleClick either resends the
 * link to the stored number or goes back. Both calls run through call, which shows the loading
 * overlay, hands a usable answer to an Answer and sends anything else to the error dialog.
 */
package com.app.core.controller.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.LoginMsisdnMlRedirectActivity;
import com.brivivia.telkomselku.app;
import com.google.gson.JsonObject;

import java.util.HashMap;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The login link's screen: the link's token is verified with the server, which starts the session;
 * then the dashboard opens, or the package-details link the app was opened with. Resend asks for a
 * new link to the same number.
 */
public class LoginRedirectPresenter {

    private final LoginMsisdnMlRedirectActivity activity;

    public LoginRedirectPresenter(LoginMsisdnMlRedirectActivity activity) {
        this.activity = activity;
    }

    public void handleClick(int id) {
        if (id == R.id.verifikasi_resend) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("msisdn", app.getMsisdn(activity));
            // The server answers by sending a new link, and only a toast confirms it here.
            call(api().requestLogin(body), answer ->
                    Toast.makeText(activity, R.string.login_link_sent, Toast.LENGTH_SHORT).show());
        } else if (id == R.id.atom_icon_navigation_bar) {
            activity.onBackPressed();
        }
    }

    public void handleRedirect(String uri) {
        HashMap<String, Object> body = new HashMap<>();
        // For a link ending in ?token=abc the body is {"token": "abc"}; a link without that
        // parameter sends a null token.
        body.put("token", Uri.parse(uri).getQueryParameter("token"));
        call(api().verifyLogin(body), answer -> {
            app.saveMsisdn(activity, answer.get("msisdn").getAsString());
            app.saveLogin(activity, answer.get("accessToken").getAsString(), answer.get("postpaid").getAsString());
            String deeplink = app.getDeeplink(activity);
            // NEW_TASK with CLEAR_TASK drops the login screens from the back stack, so pressing
            // back on the next screen does not return here.
            Intent next = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (deeplink.isEmpty()) {
                next.setClassName(activity, "com.brivivia.telkomselku.activity.DashboardActivity");
            } else {
                next.setClassName(activity, "com.brivivia.telkomselku.activity.PackageDetailsActivity").putExtra("deeplink", deeplink);
                // Cleared once used, so the kept link is opened after this one login only.
                app.saveDeeplink(activity, "");
            }
            activity.startActivity(next);
            activity.finish();
        });
    }

    private ApiService api() {
        // The client is unauthorized because there is no session token yet, so a 401 here skips
        // ApiManager's interceptor and reaches call as a refused link.
        return new ApiManager(activity).getClient(false, false).create(ApiService.class);
    }

    private interface Answer {
        void take(JsonObject answer);
    }

    /** Sends a call with the loading overlay shown; a refusal or a failure shows the error dialog. */
    private void call(Call<JsonObject> call, Answer onSuccess) {
        activity.getLoadingLayout().setVisibility(View.VISIBLE);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                activity.getLoadingLayout().setVisibility(View.GONE);
                // A 2xx answer without a body counts as a refusal, and a 401 means the link's
                // token was not accepted.
                if (response.isSuccessful() && response.body() != null) onSuccess.take(response.body());
                else showError(response.code() == 401 ? R.string.login_link_invalid : R.string.error_detail_default);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                activity.getLoadingLayout().setVisibility(View.GONE);
                showError(R.string.error_detail_default);
            }
        });
    }

    private void showError(int message) {
        DialogHelper.showError(activity.getString(R.string.error_title_default), activity.getString(message),
                activity.getString(R.string.error_button_label), activity);
    }
}
