/*
 * Checks the two older messaging services under Robolectric. Each test builds a notification
 * message from a raw Bundle, passes it to onMessageReceived, and reads back what the shadow
 * NotificationManager recorded. The first service is expected to post id 0 on channel MyCarrier,
 * with a tap that opens the message link. The second is expected to post id 1000 on channel
 * MyTselLite, with a title taken from resources when none is sent. It is also expected to store
 * the token from onNewToken where the Adjust SharedPreferencesManager reads it. Both tests share
 * the application context and its NotificationManager.
 */
package com.brivivia.telkomselku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.SharedPreferencesManager;
import com.brivivia.telkomselku.Utils.MyfirebaseMessagingService;
import com.brivivia.telkomselku.base.MyTselLiteFirebaseInstances;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two older messaging services, which the manifest keeps off the messaging events. */
@RunWith(RobolectricTestRunner.class)
public class OlderMessagingServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /**
     * Title and link are left out of the bundle when null, so the service sees them as absent
     * rather than empty. The second test relies on this to reach its fallback title.
     */
    private static RemoteMessage message(String title, String body, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:42");
        bundle.putString("gcm.n.e", "1"); // a notification message
        if (title != null) bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        if (link != null) bundle.putString("gcm.n.link", link);
        return new RemoteMessage(bundle);
    }

    @Test
    public void myfirebaseServiceShowsTheMessageOpeningItsLink() {
        MyfirebaseMessagingService service = Robolectric.setupService(MyfirebaseMessagingService.class);

        service.onMessageReceived(message("Promo", "Half price today", "https://app.example/promo"));

        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("MyCarrier", shown.getChannelId());
        assertEquals("Promo", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent, so the shadow is asked for the Intent it wraps before
        // its action and data can be compared.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://app.example/promo"), tap.getData());
    }

    @Test
    public void liteServiceShowsTheBodyUnderItsTitleAndHandsTheTokenToAdjust() {
        MyTselLiteFirebaseInstances service = Robolectric.setupService(MyTselLiteFirebaseInstances.class);

        service.onMessageReceived(message(null, "Your quota is running low", null));
        service.onNewToken("fcm-token-1");

        // The lite service is expected to post under id 1000, so reading id 0 here would return
        // nothing.
        Notification shown = shadowOf(notifications).getNotification(1000);
        assertEquals("MyTselLite", shown.getChannelId());
        assertEquals(context.getString(R.string.title_moded), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your quota is running low", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("fcm-token-1", SharedPreferencesManager.getDefaultInstance(context).getPushToken());
    }
}
