/*
 * Shows a points activation screen whose button click is handled by an ActivateClickListener that
 * is given this activity. onCreate creates apiService and binds loadingLayout before it registers
 * the listener, and this class makes no request itself.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import client.mobile.common.listener.ActivateClickListener;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;

import com.brivivia.telkomselku.R;

import retrofit2.Call;

public class PoinActivateNowActivity extends BaseActivity {

    public ApiService apiService;
    public Call<JsonObject> call;
    public RelativeLayout loadingLayout;
    public ApiManager apiClient;
    public RelativeLayout activateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin_activate_now);

        apiClient = new ApiManager(this);
        apiService = apiClient.getClient(true, false).create(ApiService.class);

        activateButton = findViewById(R.id.aktivasi_button);
        loadingLayout = findViewById(R.id.loading_layout);
        // The listener receives the activity itself, so it can reach the public fields set above.
        activateButton.setOnClickListener(new ActivateClickListener(this));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
    }
}
