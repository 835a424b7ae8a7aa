package app.di

import android.app.Application
import analytics.RecordingAnalytics
import app.liteconfig.LiteConfigFetcher
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import domain.LiteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import result.AuthSuccess
import server.StandInServer

/** The back-end clients, as the app's Koin modules build them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class BackEndTest {

    private lateinit var server: StandInServer
    private lateinit var app: Application
    private lateinit var koin: Koin

    @Before
    fun start() {
        RecordingAnalytics.clear()
        server = StandInServer().start(0)
        System.setProperty("app.server", server.url())
        app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:0:android:0").setProjectId("stand-in").build())
        koin = koinApplication { androidContext(app); modules(AppModules.modules) }.koin
    }

    @After
    fun stop() {
        System.clearProperty("app.server")
        server.stop()
    }

    @Test
    fun liteConfigIsFetchedMappedWithDefaultsAndLogged() = runBlocking {
        val result = koin.get<LiteConfigFetcher>().fetchLiteConfig()
        val host = server.url().removePrefix("http://")
        assertEquals(
            AuthSuccess(LiteConfig("", server.url() + "/home", false, false, server.url() + "/login", "full",
                server.url() + "/payment", listOf(host.substringBefore(':')))),
            result,
        )
        assertEquals(listOf("api_hit"), RecordingAnalytics.events)
        assertEquals("success", RecordingAnalytics.params[0].getString("api_status"))
    }
}
