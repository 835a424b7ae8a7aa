package com.app.core.controller;

import android.view.View;

import com.brivivia.telkomselku.activity.PackageDetailsActivity;

/** The back icon of package details: the same as the back key. */
public class NavigationBackListener implements View.OnClickListener {

    private final PackageDetailsActivity activity;

    public NavigationBackListener(PackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
