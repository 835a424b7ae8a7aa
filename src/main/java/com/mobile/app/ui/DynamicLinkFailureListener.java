/*
 * Logs a failed dynamic-link lookup as a warning, tagged with the onboarding activity's class
 * name. No fields change, so the activity's deeplink and packageId keep their earlier values.
 */
package com.mobile.app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brivivia.telkomselku.activity.LoginMsisdnMlActivity;
import com.google.android.gms.tasks.OnFailureListener;

/** A failed dynamic-link lookup: the onboarding goes on without a link. */
public class DynamicLinkFailureListener implements OnFailureListener {

    private final LoginMsisdnMlActivity activity;

    public DynamicLinkFailureListener(LoginMsisdnMlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.w(activity.getLocalClassName(), "dynamic link lookup failed", e);
    }
}
