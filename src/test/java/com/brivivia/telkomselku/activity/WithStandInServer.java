package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.LegacyApiRoutes;
import server.StandInServer;

/** Tests of the older screens against the stand-in server, which the app is pointed at. */
public abstract class WithStandInServer {

    protected StandInServer server;
    protected LegacyApiRoutes legacyApi;

    @Before
    public void startServer() throws Exception {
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
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
