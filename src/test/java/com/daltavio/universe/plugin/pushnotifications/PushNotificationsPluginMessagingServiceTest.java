/*
 * Tests the push messaging service under Robolectric. setUp resets the plugin's statics, starts a
 * local server whose URL goes into the app.server system property, grants notification permission,
 * registers a default channel and creates the service. Most tests pass RemoteMessage objects built
 * from bundles to onMessageReceived and inspect the notifications posted, their tap intents and
 * the events a page's listener receives through the bridge. Another checks that onNewToken binds
 * the token for a signed-in user and that a token-cleared event unbinds it. await polls while
 * idling the main looper, because these results appear asynchronously.
 */
package com.daltavio.universe.plugin.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;
import com.daltavio.universe.config.IframeController;
import com.daltavio.universe.presentation.UniverseFragment;
import com.daltavio.universe.wiring.UniverseLoader;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import app.push.NotificationChannelCreator;
import app.universe.sheet.UniverseSheetFragment;
import app.push.channel.ChannelConfig;
import authevents.AppScope;
import authevents.TokenClearedEvent;
import com.brivivia.telkomselku.utils.BaseConfig;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import server.CiamRoutes;
import server.NotificationTokenRoutes;
import server.StandInServer;
import tokenstore.TokenStorage;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsPluginMessagingServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This manager's shadow records each notification posted, which shown() and the title search
     * read.
     */
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private StandInServer server;
    private PushNotificationsPluginMessagingService service;

    @Before
    public void setUp() throws Exception {
        PushNotificationsPlugin.staticBridge = null; // the plugin class's statics outlive a test's app
        PushNotificationsPlugin.lastMessage = null;
        server = new StandInServer().start(0);
        // Set before the service is created. tearDown clears it so a later test does not inherit
        // the URL of a stopped server.
        System.setProperty("app.server", server.url());
        // Granted so posting is permitted on platform levels that require POST_NOTIFICATIONS.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // the Application's push set-up: the default channel
        NotificationChannelCreator.INSTANCE.createChannel(context,
                new ChannelConfig("default", "default", "", 4, 1, null, true, true, null), () -> null, error -> null, () -> null);
        // setupService creates the service and runs its onCreate, so tests can call
        // onMessageReceived and onNewToken on it directly.
        service = Robolectric.setupService(PushNotificationsPluginMessagingService.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.stop();
    }

    /**
     * Builds a message from a bundle using the RemoteMessage notification keys for title, body and
     * image, plus url as a data entry. A null title or image leaves that key out.
     */
    private static RemoteMessage message(String title, String body, String image, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "0:7");
        bundle.putString("gcm.n.e", "1");
        if (title != null) bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        if (image != null) bundle.putString("gcm.n.image", image);
        bundle.putString("url", url);
        return new RemoteMessage(bundle);
    }

    /**
     * Polls up to 300 times, 20 ms apart (about six seconds), idling the main looper after each
     * sleep. A null result means not yet, so condition checks pass a supplier that returns true or
     * null.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300 && value.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails with timed out if the value is still null after the loop.
        assertNotNull("timed out", value.get());
        return value.get();
    }

    private Notification shown() throws InterruptedException {
        return await(() -> {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            // Takes the first notification posted; tests that post several find the later ones by
            // other means.
            return all.isEmpty() ? null : all.get(0);
        });
    }

    /**
     * Builds the bridge message by string concatenation, so options must already be valid JSON.
     */
    private static void post(WebView page, String callbackId, String pluginId, String methodName, String options) {
        ((MessageHandler) shadowOf(page).getJavascriptInterface("androidBridge")).postMessage("{\"type\":\"message\",\"callbackId\":\""
                + callbackId + "\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
    }

    /** The data of the event that the page's listener [callbackId] gets, once it gets one. */
    private static JSObject received(WebView page, String callbackId) throws Exception {
        // Waits until the last evaluated script carries this callback id. A script for this id
        // that a later one has replaced is not seen.
        String event = await(() -> {
            String js = shadowOf(page).getLastEvaluatedJavascript();
            return js != null && js.contains("\"callbackId\":\"" + callbackId + "\"") ? js : null;
        });
        // Drops fromNative( and the final ) to get the reply, then returns its data object.
        return new JSObject(event.substring("window.Capacitor.fromNative(".length(), event.length() - 1)).getJSObject("data");
    }

    @Test
    public void aMessageIsShownWithItsImageOpensItsUrlAndReachesThePluginsListeners() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IframeController controller = UniverseLoader.load("https://mini.example/", null, Collections.singletonList(new PushNotificationsPlugin()),
                host.getSupportFragmentManager(), new String[0], null, null, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controller.getFragment()).commitNow();
        WebView webView = ((UniverseFragment) controller.getFragment()).getBridge().getWebView();
        // Listener 9 is registered before the message arrives, so the plugin has a page listener
        // to notify.
        post(webView, "9", "PushNotifications", "addListener", "{\"eventName\":\"pushNotificationReceived\"}");

        // The image URL points at the local server, so the service can fetch the picture.
        service.onMessageReceived(message("Weekend deal", "20 GB for the weekend", server.url() + "/images/deal-e4002b.png", "https://mini.example/deal"));

        Notification shown = shown();
        assertEquals("default", shown.getChannelId());
        // Importance 4 comes from the ChannelConfig created in setUp.
        assertEquals(4, notifications.getNotificationChannel("default").getImportance());
        assertEquals("Weekend deal", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20 GB for the weekend", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_PICTURE is the extra the big-picture style fills, so its presence shows the image
        // was loaded and attached.
        assertTrue("the image is shown", shown.extras.containsKey(Notification.EXTRA_PICTURE));
        // The PendingIntent's saved intent must name this app's package, the
        // OPEN_DEEPLINK_NOTIFICATION action and the message's url.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("OPEN_DEEPLINK_NOTIFICATION", tap.getAction());
        assertEquals(context.getPackageName(), tap.getPackage());
        assertEquals("https://mini.example/deal", tap.getStringExtra("url"));

        JSObject received = received(webView, "9");
        assertEquals("Weekend deal", received.getString("title"));
        // The message's data payload reaches the page under data, next to the title.
        assertEquals("https://mini.example/deal", received.getJSObject("data").getString("url"));
    }

    @Test
    public void aMessageAfterAUrlSheetHasClosedReachesTheMainPagesListener() throws Exception {
        // The app's main screen builds its own container, so its iframe controller is awaited
        // before use.
        ActivityController<EvroLorActivity> screen = Robolectric.buildActivity(EvroLorActivity.class).setup();
        try {
            EvroLorActivity activity = screen.get();
            WebView mainPage = ((UniverseFragment) await(activity::getIframeController).getFragment()).getWebView();
            post(mainPage, "9", "PushNotifications", "addListener", "{\"eventName\":\"pushNotificationReceived\"}");
            // Opens the server's promo URL in a sheet, which is dismissed at once so the message
            // arrives after a sheet has closed.
            post(mainPage, "10", "Common", "openInBottomSheet", "{\"url\":\"" + server.url() + "/promo\"}");
            await(() -> activity.getSupportFragmentManager().getFragments().stream()
                    .filter(it -> it instanceof UniverseSheetFragment).findFirst().map(it -> (UniverseSheetFragment) it).orElse(null)).dismissNow();

            // No image this time, so nothing is fetched for this message.
            service.onMessageReceived(message("Second deal", "5 GB more", null, "https://mini.example/more"));

            // The main page's listener still gets the event after the sheet's page has gone.
            assertEquals("Second deal", received(mainPage, "9").getString("title"));
        } finally {
            screen.pause().stop(); // a main screen left running stalls Compose for later tests
        }
    }

    @Test
    public void aMessageWithoutTitleIsShownUnderTheFallbackTitle() throws Exception {
        // No title is given, so the notification must fall back to the title Notification.
        service.onMessageReceived(message(null, "Your bill is ready", null, "https://mini.example/bill"));

        Notification shown = shown();
        assertEquals("Notification", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body also appears as EXTRA_BIG_TEXT, the expanded text of a big-text style.
        assertEquals("Your bill is ready", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Your bill is ready", PushNotificationsPlugin.lastMessage.getNotification().getBody()); // kept for the plugin

        // A later message with another url leaves the link of the one shown before it.
        service.onMessageReceived(message("Top up", "Top up now", null, "https://mini.example/topup"));
        // Waits for the second notification, found by its title rather than by its position in the
        // list.
        await(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Top up".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? true : null);
        // shown still refers to the first notification, so its tap intent must keep the bill url
        // after the top-up message.
        assertEquals("https://mini.example/bill", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void aNewTokenIsBoundForTheSignedInUserAndUnboundAtLogout() throws Exception {
        // Signs in user-push at the server; the token response is then saved as the signed-in
        // session.
        String tokens = CiamRoutes.of(server).signIn("user-push").toString();
        assertTrue(TokenStorage.INSTANCE.saveToken(context, BaseConfig.authPublicKey, tokens));

        // The binding happens asynchronously, hence the await on the server's binding for push-2.
        service.onNewToken("push-2");

        NotificationTokenRoutes.Binding binding = await(() -> NotificationTokenRoutes.of(server).bindingOf("push-2"));
        // The binding's session is the token_id field of the saved tokens, and its language is en.
        assertEquals(TokenStorage.INSTANCE.fieldOf(tokens, "token_id"), binding.session);
        assertEquals("en", binding.language);

        // runBlocking returns once the emit to AppScope's events flow has returned, so the
        // token-cleared event is out before polling starts.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> AppScope.INSTANCE.getEvents().emit(TokenClearedEvent.INSTANCE, done));
        // Unbinding is also asynchronous, so the test waits until the server has no binding for
        // push-2.
        await(() -> NotificationTokenRoutes.of(server).bindingOf("push-2") == null ? true : null);
    }
}
