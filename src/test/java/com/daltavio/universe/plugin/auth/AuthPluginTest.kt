/*
 * Tests the Auth plugin through the bridge of a container in a plain AppCompatActivity, and in
 * some tests through the EvroLorActivity main screen, against a StandInServer whose URL goes in
 * the app.server property. Setup fills the AuthHelper globals before the container loads, and
 * teardown stops any main screen and resets the shared AuthHelper.initialized and
 * UniverseGlobal.authenticationIsLoading flags. Tokens are kept in TokenStorage under a public
 * key, so saveToken, getToken, refreshToken and logout each see what the others stored or cleared.
 * A getToken with nothing stored opens the LoginBottomSheet, and a token saved from that sheet's
 * own page closes it. CiamRoutes on the server issues the tokens and records the grants and
 * sessions that refresh and logout are checked against.
 */
package com.daltavio.universe.plugin.auth

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.login.LoginConfig
import app.universe.AuthHelper
import app.universe.UniverseSheetFragment
import authevents.AppScope
import authevents.TokenSavedEvent
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.wiring.UniverseLoader
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import server.CiamRoutes
import server.StandInServer
import tokenstore.TokenStorage

/** The page's Auth calls, through the Capacitor bridge of a container loaded as the main screen loads it. */
@RunWith(RobolectricTestRunner::class)
class AuthPluginTest {
    /**
     * The token string the tests save; getToken must return it unchanged, and its access_token and
     * id_token make up the TokenSavedEvent.
     */
    private val token = """{"access_token":"a1","id_token":"i1","refresh_token":"r1"}"""
    /**
     * Full-screen login sheet at this URL; the sheet appends the callbackUrl as a query, and one
     * test clears loginUrl to see the refusal.
     */
    private val loginConfig = LoginConfig().apply { loginSheetType = "full"; loginUrl = "https://login.example/login" }
    private lateinit var host: AppCompatActivity
    private lateinit var hostScreen: ActivityController<AppCompatActivity>
    private lateinit var page: WebView
    private var callId = 0
    /**
     * Started when the test instance is created and stopped in reset.
     */
    private val server = StandInServer().start(0)
    /**
     * Set only by tests that build the main screen; reset stops it, and a test that destroys it
     * itself sets it back to null.
     */
    private var mainScreen: ActivityController<EvroLorActivity>? = null

    @Before
    fun openContainer() {
        // Set before anything loads, because the main screen reads the server URL from this
        // property.
        System.setProperty("app.server", server.url())
        // As the Application does (MyTselGoApplication.initAuthPlugin), then the main screen's load.
        AuthHelper.publicKey = "pk"
        AuthHelper.plugin = AuthPlugin()
        AuthHelper.initialized = true
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        // The controller is kept so a test can stop and restart the host to control whether a
        // sheet can be shown.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hostScreen = it }.get()
        // The LoginConfig tells getToken which login sheet to open when nothing is stored.
        val controller = UniverseLoader.load("https://mini.example/app/", null, listOf(AuthHelper.plugin!!),
            host.supportFragmentManager, arrayOf(), null, loginConfig, null)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, controller.fragment).commitNow()
        page = (controller.fragment as UniverseFragment).getWebView()!!
    }

    @After
    fun reset() {
        // The main screen stops listening to the process-wide event bus, as it does when left.
        mainScreen?.pause()?.stop()
        // The property is cleared before the server stops.
        System.clearProperty("app.server")
        server.stop()
        // These flags are process-wide, so a login left in progress by one test would make the
        // next test's getToken answer that authentication is in progress.
        UniverseGlobal.authenticationIsLoading = false
        AuthHelper.initialized = false
    }

    /** Posts one Auth call as the page's bridge script does and returns its callback id. */
    private fun post(method: String, options: String, webView: WebView = page, plugin: String = "Auth") = "c${++callId}".also { id ->
        (shadowOf(webView).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"type":"message","callbackId":"$id","pluginId":"$plugin","methodName":"$method","options":$options}""")
    }

    /** Posts one Auth call and returns the answer the page gets. */
    fun call(method: String, options: String, webView: WebView = page, plugin: String = "Auth"): JSObject {
        // Polls up to 500 times with 10 ms sleeps for a reply with this callback id and fails with
        // the method name if none comes; post alone is used where a reply may never arrive.
        val id = post(method, options, webView, plugin)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(webView).lastEvaluatedJavascript
            // Only the latest script is kept, and the quoted id keeps c1 from matching c10.
            if (js != null && js.contains("\"callbackId\":\"$id\"")) {
                return JSObject(js.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
            }
            Thread.sleep(10)
        }
        throw AssertionError("no answer to $method")
    }

    private fun error(answer: JSObject) = answer.getJSObject("error")?.getString("message")

    /**
     * A saved token is announced through the app events flow and returned by getToken, and a save
     * of "{}" fails and leaves the earlier token in place.
     */
    @Test
    fun saveTokenStoresTheTokenAndEmitsTokenSavedEventAndGetTokenReturnsIt() {
        val events = mutableListOf<Any>()
        // UNDISPATCHED runs the collector on this thread up to its first suspension, so collection
        // has started before saveToken is posted.
        val collector = AppScope.scope.launch(start = CoroutineStart.UNDISPATCHED) { AppScope.events.collect { events.add(it) } }
        val saved = call("saveToken", JSObject().put("publicKey", "pk").put("callbackUrl", "https://mini.example/done").put("data", token).toString())
        assertEquals(true, saved.getJSObject("data")!!.getBoolean("status"))
        // The event may arrive from another thread, so this waits up to a second for it.
        repeat(100) { if (events.isEmpty()) Thread.sleep(10) }
        // Cancelled so the collector does not outlive the test.
        collector.cancel()
        assertEquals(listOf(TokenSavedEvent("a1", "i1")), events)

        val got = call("getToken", """{"publicKey":"pk","callbackUrl":"https://mini.example/done"}""")
        assertEquals(token, got.getJSObject("data")!!.getString("data"))

        // An empty token object is refused, and the following getToken shows that the stored token
        // was not overwritten.
        val empty = call("saveToken", """{"publicKey":"pk","callbackUrl":"https://mini.example/done","data":"{}"}""")
        assertFalse(empty.getBoolean("success"))
        assertEquals(token, call("getToken", """{"publicKey":"pk","callbackUrl":"https://mini.example/done"}""").getJSObject("data")!!.getString("data"))
    }

    @Test
    fun getTokenWithNothingStoredOpensTheLoginSheetWhichSettlesOnLoginOrClose() {
        val ask = """{"publicKey":"pk","callbackUrl":"https://mini.example/done"}"""
        // While the screen is stopped no sheet can be shown, so the next ask is not taken as in progress.
        hostScreen.pause().stop()
        // The first ask is refused and opens no sheet, because the host is stopped.
        assertEquals(AuthPlugin.REJECT_RE_LOGIN_REQUIRED, error(call("getToken", ask)))
        hostScreen.start().resume()
        // With the host resumed, the same refusal also opens the login sheet, which appears once
        // the looper runs.
        assertEquals(AuthPlugin.REJECT_RE_LOGIN_REQUIRED, error(call("getToken", ask)))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("LoginBottomSheet") as UniverseSheetFragment
        assertEquals("https://login.example/login?callbackUrl=https%3A%2F%2Fmini.example%2Fdone", sheet.getState().url)
        assertTrue(UniverseGlobal.authenticationIsLoading)
        // While the sheet is open, another ask is refused as in progress instead of opening a
        // second sheet.
        assertEquals("Authentication in progress", error(call("getToken", ask)))

        // The login page in the sheet reports the login: the sheet closes and the page finds the token.
        // The closed sheet's page may never get its answer, so none is awaited.
        post("saveToken", JSObject().put("publicKey", "pk").put("callbackUrl", "https://mini.example/done").put("data", token).toString(), sheet.webView!!)
        // Waits up to 500 rounds for the sheet to be removed, running the main looper only while
        // it is still present.
        repeat(500) { if (host.supportFragmentManager.findFragmentByTag("LoginBottomSheet") != null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertNull(host.supportFragmentManager.findFragmentByTag("LoginBottomSheet"))
        assertFalse(UniverseGlobal.authenticationIsLoading)
        // The token the sheet saved is now returned to the main page.
        assertEquals(token, call("getToken", ask).getJSObject("data")!!.getString("data"))

        // Closing the sheet without a login ends the login in progress too.
        call("getToken", JSObject().put("publicKey", "other").put("callbackUrl", "https://mini.example/x").put("forceLogin", true).toString())
        // forceLogin with another key opens the login sheet again; idling lets it attach before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (host.supportFragmentManager.findFragmentByTag("LoginBottomSheet") as UniverseSheetFragment).dismissNow()
        // dismissNow removes the sheet synchronously, so the flag can be checked right away.
        assertFalse(UniverseGlobal.authenticationIsLoading)

        // With no login URL to open, the ask is refused rather than left unanswered.
        loginConfig.loginUrl = null
        // Both asks use the key "other", for which nothing has been saved, so the login path is
        // taken.
        assertEquals("No login url set in android", error(call("getToken", """{"publicKey":"other","callbackUrl":"https://mini.example/x"}""")))
    }

    /** The main screen's container, whose LoginConfig hands refresh and logout to its view model. */
    private fun mainScreenPage(): WebView {
        // The activity is kept in mainScreen so reset can stop it.
        val screen = Robolectric.buildActivity(EvroLorActivity::class.java).setup().also { mainScreen = it }.get()
        // The main screen attaches its container after setup, so this waits up to 500 rounds for
        // it.
        repeat(500) { if (screen.iframeController == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        return (screen.iframeController!!.fragment as UniverseFragment).getWebView()!!
    }

    /** Signs in at the stand-in CIAM as the login page does and stores the tokens it hands over. */
    private fun signIn(): String = CiamRoutes.of(server).signIn("user").toString().also {
        // The signed-in token JSON is stored under pk, so refreshToken and logout find it.
        assertTrue(TokenStorage.saveToken(host, "pk", it))
    }

    @Test
    fun refreshTokenStoresTheNewTokensOrAsksForALoginWhenTheSessionHasEnded() {
        // refreshToken and logout are called on the main screen's page, since that screen's
        // LoginConfig carries them out.
        val mainPage = mainScreenPage()
        val ask = """{"publicKey":"pk","callbackUrl":"${server.url()}/done"}"""
        // The server refuses to refresh this stored token, so the answer is a re-login.
        TokenStorage.saveToken(host, "pk", """{"token_id":"ended","refresh_token":"expired"}""")
        assertEquals(AuthPlugin.REJECT_RE_LOGIN_REQUIRED, error(call("refreshToken", ask, mainPage)))

        val old = signIn()
        // The refreshed token JSON the page gets; the stored access_token must now equal its
        // access_token.
        val fresh = call("refreshToken", ask, mainPage).getJSObject("data")!!.getString("data")!!
        val access = TokenStorage.getStoredValue(host, "pk", "access_token")
        assertEquals(TokenStorage.fieldOf(fresh, "access_token"), access)
        // The new grant belongs to the session of the old token's token_id, so the refresh kept
        // the session.
        assertEquals(TokenStorage.fieldOf(old, "token_id"), CiamRoutes.of(server).grantOf(access)!!.session)
        // The old access token no longer has a grant, so it was revoked when it was replaced.
        assertNull(CiamRoutes.of(server).grantOf(TokenStorage.fieldOf(old, "access_token")))
    }

    @Test
    fun logoutRevokesTheTokensEndsTheSessionAndClearsTheStore() {
        val tokens = signIn()
        val mainPage = mainScreenPage()
        // Logout revokes the access token and ends the token_id session at the server, and
        // getToken then finds nothing stored.
        assertTrue(call("logout", "{}", mainPage).getBoolean("success"))
        assertNull(CiamRoutes.of(server).grantOf(TokenStorage.fieldOf(tokens, "access_token")))
        assertFalse(CiamRoutes.of(server).isSessionLive(TokenStorage.fieldOf(tokens, "token_id")!!))
        assertEquals(AuthPlugin.REJECT_RE_LOGIN_REQUIRED, error(call("getToken", """{"publicKey":"pk","callbackUrl":"https://mini.example/done"}""", mainPage)))
        // With nothing left stored, a second logout has nothing to end and succeeds as well.
        assertTrue(call("logout", "{}", mainPage).getBoolean("success"))
    }

    /** The login sheet's page saves the token it gets; the main screen then loads the callback URL. */
    private fun logInThroughTheSheet(screen: EvroLorActivity, mainPage: WebView) {
        val ask = """{"publicKey":"pk","callbackUrl":"${server.url()}/done"}"""
        // Nothing is stored for pk yet, so the ask is refused and the login sheet opens on the
        // main screen.
        assertEquals(AuthPlugin.REJECT_RE_LOGIN_REQUIRED, error(call("getToken", ask, mainPage)))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("LoginBottomSheet") as UniverseSheetFragment
        post("saveToken", JSObject().put("publicKey", "pk").put("callbackUrl", "${server.url()}/done").put("data", token).toString(), sheet.webView!!)
        // The closed sheet's page may never get its answer: what the app does next is awaited instead.
        val sheetClosed = { screen.supportFragmentManager.findFragmentByTag("LoginBottomSheet") == null }
        // The callback URL is loaded into the main screen's container once the login finishes.
        val callbackLoaded = { (screen.iframeController!!.fragment as UniverseFragment).url == "${server.url()}/done" }
        // Loops until both the sheet is gone and the callback URL is loaded, up to 500 rounds.
        repeat(500) { if (!sheetClosed() || !callbackLoaded()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertTrue(sheetClosed() && callbackLoaded())
        assertFalse(UniverseGlobal.authenticationIsLoading)
        // The container now holds a new WebView for the callback page, so getToken is asked
        // through that page.
        val callbackPage = (screen.iframeController!!.fragment as UniverseFragment).getWebView()!!
        assertEquals(token, call("getToken", ask, callbackPage).getJSObject("data")!!.getString("data"))
    }

    @Test
    fun aLoginInTheSheetLoadsTheCallbackUrlAndTheMainScreenThenFinishesCleanly() {
        val mainPage = mainScreenPage()
        logInThroughTheSheet(mainScreen!!.get(), mainPage)
        // Destroying the screen and idling runs whatever work the finished login left queued.
        mainScreen!!.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared so reset does not pause and stop a controller that is already destroyed.
        mainScreen = null
    }

    @Test
    fun aUrlSheetOpenedAndClosedLeavesThePluginsForTheNextLoginSheet() {
        val mainPage = mainScreenPage()
        val screen = mainScreen!!.get()
        // Common's openInBottomSheet goes through the main screen's page, so the main screen's
        // container also handles Common calls.
        assertTrue(call("openInBottomSheet", """{"url":"${server.url()}/promo"}""", mainPage, "Common").getBoolean("success"))
        shadowOf(Looper.getMainLooper()).idle()
        (screen.supportFragmentManager.fragments.single { it is app.universe.sheet.UniverseSheetFragment } as app.universe.sheet.UniverseSheetFragment).dismissNow()
        // After that URL sheet is opened and closed, the login sheet opened on the same screen
        // must still complete the login.
        logInThroughTheSheet(screen, mainPage)
    }
}
