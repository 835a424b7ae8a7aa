package com.app.core.controller;

import android.view.View;

import com.brivivia.telkomselku.activity.PackageDetailsActivity;

/** The terms section of package details: a tap collapses it when open and expands it when closed. */
public class TermsToggleListener implements View.OnClickListener {

    private final PackageDetailsActivity activity;

    public TermsToggleListener(PackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isTermsVisible = !activity.isTermsVisible;
        if (activity.isTermsVisible) activity.termsExpandable.expand();
        else activity.termsExpandable.collapse();
        activity.termsChevron.setRotation(activity.isTermsVisible ? 90 : 0);
    }
}
