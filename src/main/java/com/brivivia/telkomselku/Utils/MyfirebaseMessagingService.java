/*
 * Turns each incoming Firebase Cloud Messaging message into one system notification. Title, body
 * and link come from the message's notification payload when it has one, and otherwise from its
 * data map. The data keys "click_action" and then "deeplink" act as fallbacks for the link. On
 * Android O and later a high-importance channel is registered before the notification is built.
 * Tapping the notification fires a VIEW intent on the link, and every message is posted under
 * notification id 0, so a new one replaces the previous one still shown.
 */
package com.brivivia.telkomselku.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brivivia.telkomselku.R;

import java.util.Map;
import java.util.Random;

public class MyfirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FCM Service", "From: " + remoteMessage.getFrom());

        // All four start empty; which branch below fills them depends on whether the message
        // carries a notification payload.
        String title = "", text = "", id = "", deeplink = "";
        Map data = remoteMessage.getData();
        Log.d("FCM Service", "data: " + remoteMessage.getData());
        Log.d("FCM Service", "notif: " + remoteMessage.getNotification());
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
            id = remoteMessage.getMessageId();


            // A notification with no link leaves deeplink null, which lets the click_action
            // fallback below run.
            deeplink = remoteMessage.getNotification().getLink() == null ? null : remoteMessage.getNotification().getLink().toString();
        } else if (data != null) {

            title = (String) data.get("title");
            text = (String) data.get("text");

            // Data messages may carry their body under "text" or "body"; a non-empty "text" wins.
            if (TextUtils.isEmpty(text))
                text = (String) data.get("body");

            id = (String) data.get("id");

            deeplink = (String) data.get("deeplink");

        }
        // This applies after either branch: if no link was found yet, the data map's
        // "click_action" value is tried.
        if (TextUtils.isEmpty(deeplink)) {
            if(data != null) {
                deeplink = (String) data.get("click_action");
            }
        }
        // nextInt(50) + 1 gives a value from 1 to 50; for example, nextInt returning 0 yields "1".
        if (TextUtils.isEmpty(id)) {
            id = Integer.toString(new Random().nextInt(50) + 1);
        }

        // This is the last fallback, the data map's "deeplink" key, which matters when the payload
        // had no link and no click_action was sent.
        if (deeplink == null || deeplink == "") {
            deeplink = (String) data.get("deeplink");
        }

        Log.d("FCM Service", "Deeplink: " + deeplink);
        Log.d("FCM Service", "Deeplinkfrom data: " + data.get("deeplink"));


        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices skip this and rely on the
        // builder's priority instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "MyCarrier",
                    "MyCarrier Lite_channel", importance);
            notificationChannel.setDescription("This is Mycarrier Lite channel");
            NotificationManager notificationManager2 = getSystemService(NotificationManager.class);
            notificationManager2.createNotificationChannel(notificationChannel);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This channel id must match the one created above, or the notification will not show on
        // API 26 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MyCarrier");
        notificationBuilder.setAutoCancel(true);

        notificationBuilder
                .setSound(soundUri);

        notificationBuilder
                .setSmallIcon(R.drawable.mytselpush);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mytselpush));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        // This implicit VIEW intent names no component, so the system picks the activity from the
        // link; when deeplink is null the intent carries no data.
        Intent resultIntent = new Intent();
        resultIntent.setAction("android.intent.action.VIEW");
        if (deeplink != null)
            resultIntent.setData(Uri.parse(deeplink));

        // NEW_TASK is required when starting an activity from a service context, and combined with
        // CLEAR_TASK it clears any existing task first.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_ONE_SHOT, this pending intent can be sent only once;
        // FLAG_IMMUTABLE is required on API 31 and later.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * This only defers to the superclass; the token is neither stored nor sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
