package analytics

import app.remoteconfig.RemoteConfig
import app.remoteconfig.model.RemoteConfigState
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType.APPSFLYER
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType.FIREBASE
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** Publishes the analytics config on the stand-in server and points the app at it. */
fun startServerWithAnalyticsConfig(config: String): StandInServer {
    val server = StandInServer().start(0)
    System.setProperty("app.server", server.url())
    val put = URL(server.url() + "/remote-config/analytics_config").openConnection() as HttpURLConnection
    put.requestMethod = "PUT"
    put.doOutput = true
    put.outputStream.use { it.write(config.toByteArray()) }
    assertEquals(200, put.responseCode)
    return server
}

/** Closes the analytics database and forgets the remote config, as a new process would. */
fun forgetAnalyticsConfig() {
    AnalyticDatabase.instance?.close()
    AnalyticDatabase.instance = null
    RemoteConfig.state = RemoteConfigState.NOT_INITIATED
}

@RunWith(RobolectricTestRunner::class)
class AnalyticConfigTest {

    @After
    fun tearDown() {
        forgetAnalyticsConfig()
        System.clearProperty("app.server")
    }

    private fun AnalyticConfig.summary() =
        eligibleEngines.values.toSet() to engines.associate { it.key.value to it.engine.values }

    @Test
    fun configIsSavedInTheDatabaseAndReadBackWithTheServerStopped() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val server = startServerWithAnalyticsConfig(
            """{"eligibleEngines":["firebase","AppsFlyer"],"engines":[{"key":"purchase","engines":["appsflyer"]},{"key":"app_open"}]}"""
        )
        RemoteConfig.initialize(app)
        val fetched = RemoteConfig._getAnalyticConfigUseCase().summary()
        assertEquals(setOf(FIREBASE, APPSFLYER), fetched.first)
        assertTrue(app.getDatabasePath("analytic_database.db").exists())

        server.stop()
        forgetAnalyticsConfig()
        RemoteConfig.initialize(app)
        assertEquals(fetched, RemoteConfig._getAnalyticConfigUseCase().summary())
        val purchase = RemoteConfig._getAnalyticEventNameConfigUseCase(AnalyticEngineKey("Purchase"))
        assertEquals(listOf(APPSFLYER), purchase!!.engine.values)
    }
}
