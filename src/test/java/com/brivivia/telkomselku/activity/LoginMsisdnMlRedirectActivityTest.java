/*
 * Checks the screen that a login link opens. A link the local server really sent should log in and
 * route onwards, a made-up token should be refused, and resend should ask for another link.
 * sentLink() sends the login request directly through ApiManager so that the server records a
 * link. open() then feeds that link to the activity as ACTION_VIEW data. nextScreen() waits for
 * the started intent and removes it from the queue.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;

@RunWith(RobolectricTestRunner.class)
public class LoginMsisdnMlRedirectActivityTest extends WithStandInServer {

    private static final String MSISDN = "6281234567890";
    private final Context context = RuntimeEnvironment.getApplication();

    /** The login link that the server sends to the number. */
    private String sentLink() throws Exception {
        HashMap<String, Object> body = new HashMap<>();
        body.put("msisdn", MSISDN);
        // execute() blocks until the response arrives, so the link is already recorded when the
        // sms map is read on the next line.
        new ApiManager(context).getClient(false, false).create(ApiService.class).requestLogin(body).execute();
        // Index 0 is the first link recorded for the number.
        return legacyApi.sms.get(MSISDN).get(0);
    }

    private LoginMsisdnMlRedirectActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, LoginMsisdnMlRedirectActivity.class);
        return Robolectric.buildActivity(LoginMsisdnMlRedirectActivity.class, intent).setup().get();
    }

    private Intent nextScreen(LoginMsisdnMlRedirectActivity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void issuedLinkLogsInAndOpensTheDashboard() throws Exception {
        // Besides routing to the dashboard, a fresh login is expected to store the number and a
        // postpaid status of "false".
        Intent next = nextScreen(open(sentLink()));
        assertEquals("com.brivivia.telkomselku.activity.DashboardActivity", next.getComponent().getClassName());
        assertEquals(MSISDN, app.getMsisdn(context));
        assertEquals("false", app.getPostpaidStatus(context));
    }

    @Test
    public void keptPackageLinkOpensAfterTheLogin() throws Exception {
        String link = "https://lite.api.example/package-details/123";
        // A package link saved before the login changes the route. The package screen opens with
        // the link as its extra, and the saved link is reset to the empty string.
        app.saveDeeplink(context, link);
        Intent next = nextScreen(open(sentLink()));
        assertEquals("com.brivivia.telkomselku.activity.PackageDetailsActivity", next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("deeplink"));
        assertEquals("", app.getDeeplink(context));
    }

    @Test
    public void forgedLinkIsRefused() throws Exception {
        // The token in this link was never issued. The screen is expected to show the invalid-link
        // dialog, start nothing and leave the stored token empty.
        LoginMsisdnMlRedirectActivity activity = open(server.url() + "/login/redirect?token=forged");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_link_invalid),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", app.getToken(context));
    }

    @Test
    public void resendAsksForANewLink() throws Exception {
        app.saveMsisdn(context, MSISDN);
        // The number is saved first, because the screen is opened without a link here. Resend is
        // expected to send exactly one new SMS to that number.
        LoginMsisdnMlRedirectActivity activity = Robolectric.setupActivity(LoginMsisdnMlRedirectActivity.class);
        activity.findViewById(R.id.verifikasi_resend).performClick();
        await(() -> legacyApi.sms.containsKey(MSISDN));
        assertEquals(1, legacyApi.sms.get(MSISDN).size());
    }
}
