/*
 * Runs EvroLorActivity, the main screen hosting a web container, under Robolectric against the
 * local server, mostly reached through Splash_Activity. Each test starts its own server and sets a
 * current WebView package for ShadowWebView. started keeps every controller created, so stop can
 * pause and stop them before the server is stopped. launch follows the splash's started intent, or
 * a given intent, into the main screen and waits for iframeController; waitFor polls the looper
 * for up to 10 seconds. Tests drive the view model, the JS bridge, web view callbacks, dialogs and
 * the auth provider, and check the URL the container fragment received.
 */
package com.brivivia.telkomselku.presentation.evrolor

import android.content.Intent
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivivia.telkomselku.utils.BaseConfig
import com.daltavio.universe.interfaces.LogoutListener
import com.daltavio.universe.interfaces.RefreshTokenListener
import com.getcapacitor.JSObject
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.robolectric.shadows.ShadowDialog
import server.CiamRoutes
import server.LiteConfigRoutes
import tokenstore.TokenStorage
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import analytics.RecordingAnalytics
import app.universe.AuthHelper
import com.brivivia.telkomselku.activity.Splash_Activity
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.utils.UniverseGlobal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import server.StandInServer
import java.time.Duration

/** The main screen, started from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class EvroLorActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer().start(0)
        System.setProperty("app.server", server.url())
        // ShadowWebView reports this package as the current WebView provider for the whole test.
        val webView = PackageInfo()
        webView.packageName = "com.google.android.webview"
        webView.versionName = "120.0"
        ShadowWebView.setCurrentWebViewPackage(webView)
    }

    /** The main screens a test started; each is stopped after it, so none collects for the next test. */
    private val started = mutableListOf<ActivityController<EvroLorActivity>>()

    @After
    fun stop() {
        started.forEach { it.pause().stop() }
        System.clearProperty("app.server")
        server.stop()
    }

    /** Starts the launcher with [deeplink], follows it to the main screen and waits for the container. */
    private fun launch(deeplink: String? = null, intent: Intent? = null): ActivityController<EvroLorActivity> {
        // An explicit intent skips the splash. Otherwise the splash runs for one simulated second,
        // and the activity it starts next, along with any deeplink, supplies the main screen's
        // intent.
        val next = intent ?: run {
            val splashIntent = Intent(RuntimeEnvironment.getApplication(), Splash_Activity::class.java)
            if (deeplink != null) splashIntent.putExtra("deeplink", deeplink)
            val splash = Robolectric.buildActivity(Splash_Activity::class.java, splashIntent).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            shadowOf(splash.get()).nextStartedActivity
        }
        val controller = Robolectric.buildActivity(EvroLorActivity::class.java, next).setup()
        started.add(controller)
        // loadedUrl relies on iframeController, so nothing is checked until the container exists.
        waitFor { controller.get().iframeController != null }
        return controller
    }

    private fun waitFor(condition: () -> Boolean) {
        // Ten seconds of real time; each round advances the looper clock by 50 ms and sleeps 20 ms
        // so work on other threads can progress.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /**
     * The URL handed to the container fragment, read from the fragment rather than from the web
     * view.
     */
    private fun loadedUrl(activity: EvroLorActivity) = (activity.iframeController!!.fragment as UniverseFragment).url

    @Test
    fun launcherOpensTheMainScreenWithTheHomeUrlAndThePlugins() {
        val activity = launch().get()
        assertEquals(server.url() + "/home", loadedUrl(activity))
        // An identity check: AuthHelper's own plugin instance must be among the registered
        // plugins.
        assertTrue(UniverseGlobal.plugins!!.any { it === AuthHelper.plugin })
    }

    @Test
    fun deepLinksAreRewrittenOntoTheConfiguredBase() {
        // The part after /basic moves into /home's p parameter, URL-encoded: /promo/today?x=1
        // becomes %2Fpromo%2Ftoday%3Fx%3D1.
        val controller = launch(server.url() + "/basic/promo/today?x=1")
        assertEquals(server.url() + "/home?p=%2Fpromo%2Ftoday%3Fx%3D1", loadedUrl(controller.get()))
        controller.get().viewModel.uiState.value.let { state ->
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/basic/news")))
        }
        // A new intent on a running screen is handled through the view model's event queue. An
        // empty queue means the load has been issued.
        waitFor { controller.get().viewModel.uiState.value.events.isEmpty() }
        assertEquals(server.url() + "/home?p=%2Fnews", loadedUrl(controller.get()))
    }

    @Test
    fun pushIntentLoadsItsUrlOrFallsBackToTheConfigUrl() {
        // This push intent has no url extra. Used again below, it falls back to /home.
        val push = Intent("OPEN_DEEPLINK_NOTIFICATION").setClass(RuntimeEnvironment.getApplication(), EvroLorActivity::class.java)
        val controller = launch(intent = Intent(push).putExtra("url", server.url() + "/offers"))
        assertEquals(server.url() + "/offers", loadedUrl(controller.get()))
        controller.newIntent(push)
        waitFor { controller.get().viewModel.uiState.value.events.isEmpty() }
        assertEquals(server.url() + "/home", loadedUrl(controller.get()))
    }

    @Test
    fun pageRequestsChangeTheHeaderTitleColoursAndProgress() {
        val activity = launch().get()
        // The bridge and handleAction feed the same view model, as calls from the page's script
        // would.
        val bridge = bridge.DynamicIframeJsBridge(activity.viewModel::handleAction)
        bridge.onTitleTextChange("Promo")
        bridge.onTitleColorChange("#FF0000")
        bridge.onHeaderBackgroundColorChange("#00FF00")
        bridge.onStatusBarColorChange("#0000FF")
        activity.viewModel.handleAction(ui.events.SetProgressAction(60))
        // Advances 600 ms of looper time so the posted UI updates run before reading the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val binding = activity.binding!!
        assertEquals("Promo", binding.titleView.text.toString())
        // Colours given as #RRGGBB come back with full alpha, 0xFF in the top byte.
        assertEquals(0xFFFF0000.toInt(), binding.titleView.currentTextColor)
        assertEquals(0xFF00FF00.toInt(), (binding.header.root.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(0xFF0000FF.toInt(), activity.window.statusBarColor)
        assertEquals(60, binding.iframeLoadingProgressBar.progress)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun aFailedLoadShowsTheErrorDialogWhoseRetryReloadsAsPullToRefreshDoes() {
        val activity = launch().get()
        val web = activity.webView!!
        // A main-frame request whose load failed with a host lookup error, passed to the
        // activity's web view client as the failure callback would be.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url() + "/home")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(web).webViewClient.onReceivedError(web, request, error)
        waitFor { latestDialog()?.isShowing == true }
        assertTrue(activity.viewModel.uiState.value.isErrorConnectionDialogShown)
        // Retry clears the dialog flag and reloads the web view once.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(web).reloadInvocations == 1 }
        assertFalse(activity.viewModel.uiState.value.isErrorConnectionDialogShown)

        // SwipeRefreshLayout keeps its listener in the private mListener field. Reading it by
        // reflection lets the test trigger a refresh without a gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        refresh.isAccessible = true
        (refresh.get(activity.binding!!.layoutSwipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Pull-to-refresh reloads as retry does, bringing the count to 2.
        waitFor { shadowOf(web).reloadInvocations == 2 }
    }

    @Test
    fun theUpdateFlagShowsTheUpdateDialogWithoutLaterWhenMandatory() {
        // The optional case runs first with latestVersion 3.4.0, then the mandatory case with
        // minimumVersion 4.0.0. Each round builds a new main screen straight away, without the
        // splash.
        for (mandatory in listOf(false, true)) {
            if (mandatory) LiteConfigRoutes.of(server).minimumVersion = "4.0.0" else LiteConfigRoutes.of(server).latestVersion = "3.4.0"
            started.add(Robolectric.buildActivity(EvroLorActivity::class.java).setup())
            waitFor { latestDialog()?.isShowing == true }
            val dialog = latestDialog()!!
            // The negative (later) button is visible only when the update is optional.
            assertEquals(!mandatory, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isVisible)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The store intent is read from the application shadow, not from the activity's.
            assertEquals("market://details?id=com.brivivia.telkomselku", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
            dialog.dismiss()
        }
    }

    @Test
    fun backGoesBackInThePageThenNeedsTwoPressesWithin2000Ms() {
        val controller = launch()
        val activity = controller.get()
        // While the page has history, back calls goBack and returns false without finishing.
        shadowOf(activity.webView!!).setCanGoBack(true)
        assertFalse(activity.handleBackPress())
        assertEquals(1, shadowOf(activity.webView!!).goBackInvocations)
        shadowOf(activity.webView!!).setCanGoBack(false)
        // The first press without history returns false and opens a 2000 ms window. After 2100 ms
        // that window has lapsed, so the next press only opens a new one; the immediate press
        // after it returns true and finishes.
        assertFalse(activity.handleBackPress())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertFalse(activity.handleBackPress())
        assertFalse(activity.isFinishing)
        assertTrue(activity.handleBackPress())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theNotificationPermissionIsAskedOnceAndTheLanguageTopicSubscribed() {
        val controller = launch()
        val activity = controller.get()
        // POST_NOTIFICATIONS is requested on launch.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        controller.pause().resume()
        // Resuming must not ask again, so the same request stays the last one recorded.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Granting subscribes to all_en only, and never to all_id or all_zh.
        waitFor { "all_en" in FirebaseMessaging.getInstance().subscribedTopics }
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.any { it == "all_id" || it == "all_zh" })
    }

    @Test
    fun containerEventsClearTheCacheOpenIntentsAndRefreshSaveAndLogOut() {
        val activity = launch().get()
        val page = bridge.DynamicIframeJsBridge(activity.viewModel::handleAction)
        // closePage clears the web view cache.
        page.closePage()
        waitFor { shadowOf(activity.webView!!).wasClearCacheCalled() }
        // onOpenIntent starts an activity whose data is the given URI.
        page.onOpenIntent("tel:188")
        waitFor { shadowOf(activity).peekNextStartedActivity()?.dataString == "tel:188" }

        // Stores tokens from CiamRoutes under the auth public key, so refreshToken has a session
        // to refresh.
        val tokens = CiamRoutes.of(server).signIn("user").toString()
        TokenStorage.saveToken(activity, BaseConfig.authPublicKey, tokens)
        val auth = UniverseGlobal.authProvider!!
        val refreshed = java.util.concurrent.LinkedBlockingQueue<String>()
        // On success the callback gets JSON whose data field equals the newly stored tokens. These
        // replace the saved ones, and the given URL is loaded.
        auth.refreshToken(BaseConfig.authPublicKey, server.url() + "/home?after=refresh", object : RefreshTokenListener {
            override fun onSuccess(data: String) { refreshed.add(data) }
            override fun onFailed() { refreshed.add("failed") }
        })
        // The reload goes through the view model's events, so the test waits for both the callback
        // and an empty queue.
        waitFor { refreshed.isNotEmpty() && activity.viewModel.uiState.value.events.isEmpty() }
        assertEquals(TokenStorage.getStoredToken(activity, BaseConfig.authPublicKey), JSObject(refreshed.poll()).getString("data"))
        assertFalse(tokens == TokenStorage.getStoredToken(activity, BaseConfig.authPublicKey))
        assertEquals(server.url() + "/home?after=refresh", loadedUrl(activity))

        val loggedOut = java.util.concurrent.LinkedBlockingQueue<Any>()
        // Logout reports success and removes the stored tokens.
        auth.logout(object : LogoutListener {
            override fun onSuccess() { loggedOut.add(true) }
            override fun onFailed(code: Int, message: String?) { loggedOut.add(code) }
        })
        waitFor { loggedOut.isNotEmpty() }
        assertEquals(true, loggedOut.poll())
        assertNull(TokenStorage.getStoredToken(activity, BaseConfig.authPublicKey))
    }
}
