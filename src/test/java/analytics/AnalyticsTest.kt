/*
 * Robolectric tests of the analytics start-up path, driven by a config that each test publishes on
 * a StandInServer with an HTTP PUT and that the app finds through the app.server system property.
 * A start is RemoteConfig.initialize followed by initAnalyticsProviders inside AnalyticsManager's
 * scope. Those steps leave state in shared singletons: the AnalyticDatabase instance,
 * RemoteConfig.state and AnalyticsProviderManager.isInitialized. forgetAnalytics resets that state
 * before and after each test and between the phases of one test. The tests check which providers
 * start, that the config is read back from the database once the server is gone, and how
 * trackEvent calls posted through the Capacitor bridge are answered.
 */
package analytics

import android.content.pm.PackageInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.analytics.initAnalyticsProviders
import app.analytics2.AnalyticsProviderManager
import app.remoteconfig.RemoteConfig
import app.remoteconfig.model.RemoteConfigState
import com.appsflyer.AppsFlyerLib
import com.daltavio.universe.plugin.analytics.AnalyticsPlugin
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType.APPSFLYER
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType.FIREBASE
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.wiring.UniverseLoader
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until the first serveAnalyticsConfig call, and set back to null by a test that stops
     * the server itself, so tearDown and a later call do not reuse a stopped server.
     */
    private var server: StandInServer? = null

    /** Publishes the analytics config on the stand-in server and points the app at it. */
    private fun serveAnalyticsConfig(config: String) {
        // Port 0 lets the server take any free port. The server is started once per test, so a
        // second config in the same test is PUT to the same server and URL.
        if (server == null) server = StandInServer().start(0)
        System.setProperty("app.server", server!!.url())
        val put = URL(server!!.url() + "/remote-config/analytics_config").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.outputStream.use { it.write(config.toByteArray()) }
        // Any status other than 200 fails the test here, before a start could read a config that
        // was never stored.
        assertEquals(200, put.responseCode)
    }

    /** Closes the database and forgets the remote config and the providers, as a new process would. */
    private fun forgetAnalytics() {
        // instance is null when nothing opened the database, and the ?. call then skips the close.
        AnalyticDatabase.instance?.close()
        AnalyticDatabase.instance = null
        RemoteConfig.state = RemoteConfigState.NOT_INITIATED
        AnalyticsProviderManager.isInitialized = false
    }

    /** The app's start: the remote config, then the providers' start in AnalyticsManager's scope. */
    private fun startAnalytics() = runBlocking {
        // This finishes before the providers' start is launched, so that start runs after the
        // config served above has been fetched.
        RemoteConfig.initialize(app)
        // join keeps startAnalytics from returning before the providers' start ends, so the
        // assertions that follow see its result. Launching in AnalyticsManager.scope makes the job
        // one of the scope's children, the same set that awaitAppStart joins.
        AnalyticsManager.scope.launch { initAnalyticsProviders(app, "dev-key") }.join()
    }

    /** Lets the Application's own start of the providers end, then forgets it. */
    @Before
    fun awaitAppStart() = runBlocking {
        // Every child job of the scope is joined, including one the Application may have started
        // during Robolectric's setup. Otherwise that job could finish after forgetAnalytics and
        // undo the reset.
        AnalyticsManager.scope.coroutineContext.job.children.forEach { it.join() }
        forgetAnalytics()
    }

    @After
    fun tearDown() {
        // server is null if no config was served or if the test already stopped it.
        server?.stop()
        forgetAnalytics()
        System.clearProperty("app.server")
    }

    @Test
    fun startPicksAppsFlyerBesideFirebaseOnlyWhenTheConfigMakesItEligible() {
        // With both engines eligible, the expected provider names come in this order: Firebase,
        // then AppsFlyer.
        serveAnalyticsConfig("""{"eligibleEngines":["firebase","appsflyer"]}""")
        startAnalytics()
        assertEquals(listOf("Firebase", "AppsFlyer"), AnalyticsProviderManager.providers.map { it.name })

        // The reset makes the second start a first start again, this time with the narrower
        // config.
        forgetAnalytics()
        serveAnalyticsConfig("""{"eligibleEngines":["firebase"]}""")
        startAnalytics()
        assertEquals(listOf("Firebase"), AnalyticsProviderManager.providers.map { it.name })
        // When AppsFlyer is not eligible, its SDK instance is expected to be left stopped and not
        // just left out of the providers.
        assertTrue(AppsFlyerLib.getInstance().isStopped)
    }

    /**
     * The pair holds the set of eligible engines and a map from each engine key's value to its
     * engine list, so two configs can be compared by content.
     */
    private fun AnalyticConfig.summary() =
        eligibleEngines.values.toSet() to engines.associate { it.key.value to it.engine.values }

    @Test
    fun configIsSavedInTheDatabaseAndReadBackWithTheServerStopped() = runBlocking {
        // "AppsFlyer" is written in mixed case, and the first assertion still expects it to map to
        // APPSFLYER. The "web" key has no engines list.
        serveAnalyticsConfig(
            """{"eligibleEngines":["firebase","AppsFlyer"],"engines":[{"key":"ads","engines":["appsflyer"]},{"key":"web"}]}"""
        )
        RemoteConfig.initialize(app)
        val fetched = RemoteConfig.getAnalyticConfigUseCase().summary()
        assertEquals(setOf(FIREBASE, APPSFLYER), fetched.first)
        // The fetch is expected to have written the config to this database file.
        assertTrue(app.getDatabasePath("analytic_database.db").exists())

        // With the server stopped and forgetAnalytics closing the database, the second initialize
        // can only get the same summary by reading the stored config back.
        server!!.stop()
        server = null
        forgetAnalytics()
        RemoteConfig.initialize(app)
        assertEquals(fetched, RemoteConfig.getAnalyticConfigUseCase().summary())
        // The lookup uses "Ads" while the config's key is "ads", so the test expects the key match
        // to ignore case.
        val ads = RemoteConfig.getAnalyticEventNameConfigUseCase(AnalyticEngineKey("Ads"))
        assertEquals(listOf(APPSFLYER), ads!!.engine.values)
    }

    @Test
    fun trackEventThroughTheBridgeReachesTheProvidersTheConfigNamesForTheEngine() {
        // initializeApp throws if the default FirebaseApp already exists in this process, so it
        // only runs when no app has been made yet.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("app").build())
        }
        serveAnalyticsConfig("""{"eligibleEngines":["firebase","appsflyer"],"engines":[{"key":"all","engines":["firebase","appsflyer"]},{"key":"ads","engines":["appsflyer"]}]}""")
        startAnalytics()
        val webViewPackage = PackageInfo() // the device's WebView, which Capacitor checks
        webViewPackage.packageName = "com.google.android.webview"
        webViewPackage.versionName = "120.0"
        ShadowWebView.setCurrentWebViewPackage(webViewPackage)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The AnalyticsPlugin is registered with the loaded mini-app. commitNow attaches the
        // fragment synchronously, so its bridge and WebView exist when they are read next.
        val container = UniverseLoader.load("https://mini.example/", null, listOf(AnalyticsPlugin()), host.supportFragmentManager)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, container.fragment).commitNow()
        val webView = (container.fragment as UniverseFragment).bridge.webView
        // The page's script reaches native code through this JavaScript interface. postMessage on
        // it sends a call in the same JSON form the page would use.
        val page = shadowOf(webView).getJavascriptInterface("androidBridge") as MessageHandler

        // Posts one plugin call, then polls up to 500 times at 10 ms each, about 5 seconds. On
        // each round it idles the main looper so the bridge's posted work runs. It then unwraps
        // the last window.Capacitor.fromNative(...) script and returns the reply's data once the
        // callbackId matches.
        fun trackEvent(callbackId: String, options: String): JSObject {
            page.postMessage("""{"type":"message","callbackId":"$callbackId","pluginId":"Analytics","methodName":"trackEvent","options":$options}""")
            for (i in 0 until 500) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
                // Nothing has been evaluated yet, so the loop waits another round.
                val answer = shadowOf(webView).lastEvaluatedJavascript ?: continue
                val reply = JSObject(answer.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
                // lastEvaluatedJavascript still holds the reply to the previous call until a new
                // one arrives, so only a matching callbackId ends the wait.
                if (reply.getString("callbackId") == callbackId) return reply.getJSObject("data")!!
            }
            throw AssertionError("no answer to $options")
        }

        // The engine key "all" names both engines. On success, the error field still carries each
        // provider's own report.
        val all = trackEvent("1", """{"eventName":"purchase","data":{"value":1},"engine":"all"}""")
        assertTrue(all.toString(), all.getBoolean("success"))
        assertTrue(all.getString("error")!!.contains("Firebase: purchase tracked"))
        assertTrue(all.getString("error")!!.contains("AppsFlyer: "))

        // A call without eventName is answered as a failure with a fixed message.
        val noName = trackEvent("2", """{"data":{},"engine":"all"}""")
        assertFalse(noName.getBoolean("success"))
        assertEquals("eventName is required", noName.getString("error"))

        // Only the providers' flag is reset here. The fragment and page from above stay in place,
        // so the next call goes through the same bridge.
        AnalyticsProviderManager.isInitialized = false
        // The "ads" key names only AppsFlyer, but only Firebase is eligible, so no provider is
        // left for that engine key.
        serveAnalyticsConfig("""{"eligibleEngines":["firebase"],"engines":[{"key":"ads","engines":["appsflyer"]}]}""")
        startAnalytics()
        val ads = trackEvent("3", """{"eventName":"purchase","engine":"ads"}""")
        assertFalse(ads.getBoolean("success"))
        assertEquals("No analytics provider is available for specified engine types", ads.getString("error"))
    }
}
