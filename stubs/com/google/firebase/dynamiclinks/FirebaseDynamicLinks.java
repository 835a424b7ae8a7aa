package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Dynamic Links, whose service is shut down (and whose library no registry
 * here serves). It asks no server: a link is found only when the intent's long dynamic link
 * carries it in its "link" parameter; otherwise the task gives none (null), as for an app opened
 * without a dynamic link.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
