package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for Firebase Messaging's FirebaseMessaging, in place of the served AAR's class (the
 * rest of firebase-messaging 22.0.0, FirebaseMessagingService and RemoteMessage among them, is
 * the real one). The AAR's class loads, but its token and topics need Google Play services on
 * the device and the FCM server, which are not to be had. This one keeps what they would keep:
 * the device's registration token, made on first request and dropped by deleteToken, and the
 * topics that token is subscribed to. It asks no server.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    private final Set<String> topics = new TreeSet<>();
    private String token;
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }

    /** Drops the token, and with it its topic subscriptions. */
    public synchronized Task<Void> deleteToken() {
        token = null;
        topics.clear();
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        getToken();
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        getToken();
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The topics the FCM server would hold for this device's token. */
    public synchronized Set<String> getSubscribedTopics() {
        return new TreeSet<>(topics);
    }
}
