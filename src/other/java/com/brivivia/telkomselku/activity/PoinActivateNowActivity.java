package com.brivivia.telkomselku.activity;

import a.b.h.a.l;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import c.f.c.o;
import client.mobile.common.listener.ActivateClickListener;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;

import com.brivivia.telkomselku.R;

import h.b_2;

public class PoinActivateNowActivity extends l {

    public ApiService apiService;
    public b_2<o> call;
    public RelativeLayout loadingLayout;
    public ApiManager apiClient;
    public RelativeLayout activateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin_activate_now);

        apiClient = new ApiManager(this);
        apiService = apiClient.getClient(true, false).a(ApiService.class);

        activateButton = findViewById(R.id.aktivasi_button);
        loadingLayout = findViewById(R.id.loading_layout);
        activateButton.setOnClickListener(new ActivateClickListener(this));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
    }
}
