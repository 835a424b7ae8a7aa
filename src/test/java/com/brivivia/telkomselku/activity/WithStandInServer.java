/*
 * Base class for tests that run screens against a local HTTP server. Before each test it starts
 * StandInServer and puts the server URL in the app.server system property; after each test it
 * clears the property and stops the server. await polls a condition while draining the main
 * looper. login makes the server's request and verify calls over plain HTTP, then stores the
 * number and access token through app.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.brivivia.telkomselku.app;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LegacyApiRoutes;
import server.StandInServer;

/** Tests of the older screens against the stand-in server, which the app is pointed at. */
public abstract class WithStandInServer {

    protected StandInServer server;
    protected LegacyApiRoutes legacyApi;

    @Before
    public void startServer() throws Exception {
        // Tests read the address from url() afterwards, so no port is hard-coded.
        server = new StandInServer().start(0);
        legacyApi = LegacyApiRoutes.of(server);
        System.setProperty("app.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (a server answer has been handled). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep plus a looper drain, about 5 seconds in all, before
        // failing with timed out.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs the number in through the stand-in's login link, as the login screens store it. */
    protected void login(String msisdn) throws Exception {
        post("/login/request", "{\"msisdn\":\"" + msisdn + "\"}");
        List<String> sms = legacyApi.sms.get(msisdn);
        // The latest SMS sent to the number holds a link whose token query parameter is what
        // verify accepts.
        String token = Uri.parse(sms.get(sms.size() - 1)).getQueryParameter("token");
        String session = post("/login/verify", "{\"token\":\"" + token + "\"}");
        // Saves the number and the accessToken from the verify answer through the app's own
        // storage methods.
        app.saveMsisdn(RuntimeEnvironment.getApplication(), msisdn);
        app.saveLogin(RuntimeEnvironment.getApplication(),
                JsonParser.parseString(session).getAsJsonObject().get("accessToken").getAsString(), "false");
    }

    private String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body. HttpURLConnection throws on an error status of 400 or above, so a
        // failed login step fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
