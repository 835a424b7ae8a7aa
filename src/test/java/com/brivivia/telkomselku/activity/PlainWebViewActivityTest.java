/*
 * Checks that PlainWebViewActivity loads a page for a named endpoint from the local server. open
 * builds the launch intent with a url endpoint name and a header text, then runs the activity
 * through setup. The first test waits until the web view receives a URL and expects the endpoint
 * name placed under /web/ on the server, with the header text shown. The second expects an error
 * dialog, and no load at all, for an endpoint the server fails.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlainWebViewActivityTest extends WithStandInServer {

    private PlainWebViewActivity open(String endpoint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlainWebViewActivity.class)
                .putExtra("url", endpoint).putExtra("headerText", "Terms");
        return Robolectric.buildActivity(PlainWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageItsEndpointReturns() throws Exception {
        PlainWebViewActivity activity = open("tnc");
        // The web view gets its URL only after the server answers, so await drains the main looper
        // until the shadow records a load.
        await(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        assertEquals(server.url() + "/web/tnc", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Terms", activity.headerText.getText().toString());
    }

    @Test
    public void showsTheErrorWhenTheEndpointFails() throws Exception {
        PlainWebViewActivity activity = open("no-such-page");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
