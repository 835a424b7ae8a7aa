/*
 * Shows the screen that follows a POIN activation, with two tappable rows: one opens the POIN view
 * through ViewPoinClickListener and the other goes home through BackToHomeClickListener. Both
 * listeners are given this activity, and returnToDashboard gives outside code a static way to call
 * startDashboardActivity on it.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import common.core.base.listener.BackToHomeClickListener;
import common.core.base.listener.ViewPoinClickListener;

import com.brivivia.telkomselku.R;

public class PoinActivationStatus extends BaseActivity {
    public RelativeLayout lihatPoinLayout;
    public RelativeLayout backToHomeLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin_activation_status);
        lihatPoinLayout = (RelativeLayout) findViewById(R.id.lihat_poin);
        lihatPoinLayout.setOnClickListener(new ViewPoinClickListener(this));

        backToHomeLayout = (RelativeLayout) findViewById(R.id.back_to_home);
        backToHomeLayout.setOnClickListener(new BackToHomeClickListener(this));

        // The light status bar flag takes effect from API 23. Below API 21 neither branch runs, so
        // the status bar keeps the theme colour.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground,getTheme()));
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
    }

    /**
     * Opens DashboardActivity with CLEAR_TOP, so a dashboard already in the task is brought
     * forward and the screens above it are removed. It then finishes this screen, so back does not
     * return here.
     */
    public final void startDashboardActivity(){
        Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public static void returnToDashboard(PoinActivationStatus instance){
        instance.startDashboardActivity();
    }
}
