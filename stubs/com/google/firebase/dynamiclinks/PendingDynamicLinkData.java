package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in (see FirebaseDynamicLinks): the deep link that a dynamic link resolved to. */
public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
