/*
 * Checks that UniverseLoader builds a container whose Capacitor bridge holds the exact plugin
 * instances passed in, loads the given URL, and forwards page start and progress to the
 * UniverseListener. It also checks that a plugin call posted by the page reaches the plugin and
 * its answer comes back. EchoPlugin records the value it is called with and resolves with that
 * value plus an exclamation mark. QuietPlugin has no methods and serves only to show that a second
 * listed plugin is registered too.
 */
package com.daltavio.universe.wiring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltavio.universe.config.IframeController;
import com.daltavio.universe.presentation.UniverseFragment;
import com.daltavio.universe.utils.UniverseListener;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class UniverseLoaderTest {

    @CapacitorPlugin(name = "Echo")
    public static class EchoPlugin extends Plugin {
        /**
         * Package-private so the test can read what the page sent once the call has been handled.
         */
        String heard;

        @PluginMethod
        public void echo(PluginCall call) {
            heard = call.getString("value");
            // hi becomes hi!, which the reply must carry back.
            call.resolve(new JSObject().put("value", heard + "!"));
        }
    }

    @CapacitorPlugin(name = "Quiet")
    public static class QuietPlugin extends Plugin {}

    @Test
    public void loadsTheUrlWithTheGivenPluginsAndAnswersTheirCalls() throws Exception {
        String url = "https://mini.example/app/";
        List<Object> events = new ArrayList<>();
        // Only the page-start and progress callbacks are given, and both append to events, so one
        // list checks their order.
        UniverseListener listener = new UniverseListener((startUrl, webView) -> { events.add(startUrl); return Unit.INSTANCE; },
                null, null, null, progress -> { events.add(progress); return Unit.INSTANCE; }, null, null);
        EchoPlugin echo = new EchoPlugin();
        QuietPlugin quiet = new QuietPlugin();
        PackageInfo webViewPackage = new PackageInfo(); // the device's WebView, which Capacitor checks
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        IframeController controller = UniverseLoader.load(url, listener, Arrays.asList(echo, quiet),
                host.getSupportFragmentManager(), new String[0], null, null, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controller.getFragment()).commitNow();

        Bridge bridge = ((UniverseFragment) controller.getFragment()).getBridge();
        // assertSame, not equality: the bridge must use these very instances, not new ones of the
        // same class.
        assertSame(echo, bridge.getPlugin("Echo").getInstance());
        assertSame(quiet, bridge.getPlugin("Quiet").getInstance());
        WebView webView = bridge.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Calls the chrome client's progress callback directly to check that 40 reaches the
        // listener.
        webView.getWebChromeClient().onProgressChanged(webView, 40);
        // The start callback has already added the URL during load, before the progress value.
        assertEquals(Arrays.asList(url, 40), events);

        // The page's bridge script posts each plugin call to the "androidBridge" interface.
        MessageHandler page = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        page.postMessage("{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"Echo\",\"methodName\":\"echo\",\"options\":{\"value\":\"hi\"}}");
        String answer = null;
        // Polls up to 500 times; idling between sleeps lets the reply be evaluated on the main
        // thread.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer = shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertEquals("hi", echo.heard);
        assertTrue(answer, answer.startsWith("window.Capacitor.fromNative("));
        // Parses the JSON between fromNative( and the closing ).
        JSObject reply = new JSObject(answer.substring("window.Capacitor.fromNative(".length(), answer.length() - 1));
        assertEquals("7", reply.getString("callbackId"));
        assertEquals("hi!", reply.getJSObject("data").getString("value"));
    }
}
