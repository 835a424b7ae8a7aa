package com.brivivia.telkomselku.presentation.evrolor

import android.content.Intent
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
        val webView = PackageInfo()
        webView.packageName = "com.google.android.webview"
        webView.versionName = "120.0"
        ShadowWebView.setCurrentWebViewPackage(webView)
    }

    @After
    fun stop() {
        System.clearProperty("app.server")
        server.stop()
    }

    /** Starts the launcher with [deeplink], follows it to the main screen and waits for the container. */
    private fun launch(deeplink: String? = null, intent: Intent? = null): ActivityController<EvroLorActivity> {
        val next = intent ?: run {
            val splashIntent = Intent(RuntimeEnvironment.getApplication(), Splash_Activity::class.java)
            if (deeplink != null) splashIntent.putExtra("deeplink", deeplink)
            val splash = Robolectric.buildActivity(Splash_Activity::class.java, splashIntent).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            shadowOf(splash.get()).nextStartedActivity
        }
        val controller = Robolectric.buildActivity(EvroLorActivity::class.java, next).setup()
        waitFor { controller.get().iframeController != null }
        return controller
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun loadedUrl(activity: EvroLorActivity) = (activity.iframeController!!.fragment as UniverseFragment).url

    @Test
    fun launcherOpensTheMainScreenWithTheHomeUrlAndThePlugins() {
        val activity = launch().get()
        assertEquals(server.url() + "/home", loadedUrl(activity))
        assertTrue(UniverseGlobal.plugins!!.any { it === AuthHelper.plugin })
    }

    @Test
    fun deepLinksAreRewrittenOntoTheConfiguredBase() {
        val controller = launch(server.url() + "/basic/promo/today?x=1")
        assertEquals(server.url() + "/home?p=%2Fpromo%2Ftoday%3Fx%3D1", loadedUrl(controller.get()))
        controller.get().viewModel.uiState.value.let { state ->
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/basic/news")))
        }
        waitFor { controller.get().viewModel.uiState.value.events.isEmpty() }
        assertEquals(server.url() + "/home?p=%2Fnews", loadedUrl(controller.get()))
    }

    @Test
    fun pushIntentLoadsItsUrlOrFallsBackToTheConfigUrl() {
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
        val bridge = bridge.DynamicIframeJsBridge(activity.viewModel::handleAction)
        bridge.onTitleTextChange("Promo")
        bridge.onTitleColorChange("#FF0000")
        bridge.onHeaderBackgroundColorChange("#00FF00")
        bridge.onStatusBarColorChange("#0000FF")
        activity.viewModel.handleAction(ui.events.SetProgressAction(60))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val binding = activity.binding!!
        assertEquals("Promo", binding.titleView.text.toString())
        assertEquals(0xFFFF0000.toInt(), binding.titleView.currentTextColor)
        assertEquals(0xFF00FF00.toInt(), (binding.header.root.background as android.graphics.drawable.ColorDrawable).color)
        assertEquals(0xFF0000FF.toInt(), activity.window.statusBarColor)
        assertEquals(60, binding.iframeLoadingProgressBar.progress)
    }
}
