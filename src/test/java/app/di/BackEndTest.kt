package app.di

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import result.AuthSuccess
import server.StandInServer

/** Records the events that the app logs to Firebase Analytics. */
@Implements(FirebaseAnalytics::class)
class LoggedEvents {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle?>>()
    }
}

/** The back-end clients, as the app's Koin modules build them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoggedEvents::class], instrumentedPackages = ["com.google.firebase.analytics"])
class BackEndTest {

    private lateinit var server: StandInServer
    private lateinit var app: Application
    private lateinit var koin: Koin

    @Before
    fun start() {
        LoggedEvents.events.clear()
        server = StandInServer().start(0)
        System.setProperty("app.server", server.url())
        app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:0:android:0").setProjectId("stand-in").build())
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
        assertEquals(listOf("api_hit" to "success"), LoggedEvents.events.map { it.first to it.second?.getString("api_status") })
    }
}
