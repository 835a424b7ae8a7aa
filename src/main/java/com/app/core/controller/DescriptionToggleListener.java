package com.app.core.controller;

import android.view.View;

import com.brivivia.telkomselku.activity.PackageDetailsActivity;

/** The description section of package details: a tap collapses it when open and expands it when closed. */
public class DescriptionToggleListener implements View.OnClickListener {

    private final PackageDetailsActivity activity;

    public DescriptionToggleListener(PackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isDescriptionVisible = !activity.isDescriptionVisible;
        if (activity.isDescriptionVisible) activity.descriptionExpandable.expand();
        else activity.descriptionExpandable.collapse();
        activity.descriptionChevron.setRotation(activity.isDescriptionVisible ? 90 : 0);
    }
}
