/*
 * Receives the lookup result for the onboarding activity. It writes a matching link into the
 * activity's public fields and also saves it through app.saveDeeplink.
 */
package com.mobile.app.ui;

import android.net.Uri;

import com.brivivia.telkomselku.activity.LoginMsisdnMlActivity;
import com.brivivia.telkomselku.app;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/** A dynamic link that the onboarding screen was opened with: a package-details link in it is kept. */
public class DynamicLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {

    private final LoginMsisdnMlActivity activity;

    public DynamicLinkSuccessListener(LoginMsisdnMlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData data) {
        // The data may be null when the screen was opened without a link, so the link is read only
        // when there is data.
        Uri link = data == null ? null : data.getLink();
        // The match is a substring test on the whole link. Any other link leaves deeplink and
        // packageId unchanged.
        if (link != null && link.toString().contains("package-details")) {
            activity.deeplink = link.toString();
            // The id is the final path segment; a path ending in package-details/ABC gives ABC.
            activity.packageId = link.getLastPathSegment();
            app.saveDeeplink(activity, activity.deeplink);
        }
    }
}
