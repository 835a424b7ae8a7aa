/*
 * Drives the main screen's PodController plugin the way its page does, posting messages to the
 * WebView's androidBridge interface and reading each reply from the last JavaScript the WebView
 * evaluated. Before each test the server URL is published in the app.server property and both pod
 * event buses get a hide event, all before the activity is built. The Compose overlay and sheet
 * are found through semantics nodes collected from every window's root view. Clicks invoke a
 * node's OnClick action and then advance the paused main looper, so the loads, reloads and
 * listener events they cause can run. Events for a listener come back under the callback id of its
 * addListener call.
 */
package com.brivivia.telkomselku.presentation.evrolor

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daltavio.universe.presentation.UniverseFragment
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import events.HidePodControllerSheetEvent
import events.HidePodMenuEvent
import events.PodControllerSheetEventBus
import events.PodMenuEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import server.StandInServer
import java.time.Duration

/** The pod controller on the main screen: the page's calls through the bridge, the overlay and the menu sheet they show. */
@RunWith(RobolectricTestRunner::class)
class PodControllerOverlayTest {
    private lateinit var server: StandInServer
    private lateinit var screen: ActivityController<EvroLorActivity>
    private lateinit var activity: EvroLorActivity
    /**
     * Incremented before each send, so callback ids run c1, c2, c3 and never repeat within a test;
     * answer matches replies on these ids.
     */
    private var callId = 0

    @Before
    fun openMainScreen() {
        // Port 0 lets the server take a free port, so url() is only meaningful after start and
        // must be read before the property is set.
        server = StandInServer().start(0)
        System.setProperty("app.server", server.url())
        // Gives Robolectric's WebView shadow a current WebView package before the activity creates
        // its WebView.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        // A hide event goes out on each pod bus before the screen exists, so the new screen starts
        // from hidden menu and sheet events rather than whatever a previous test left on these
        // buses.
        PodMenuEventBus.events.tryEmit(HidePodMenuEvent)
        PodControllerSheetEventBus.send(HidePodControllerSheetEvent)
        screen = Robolectric.buildActivity(EvroLorActivity::class.java).setup()
        activity = screen.get()
        // The container and its WebView appear after setup, and every call goes through that
        // WebView's bridge, so no test may start before both exist.
        waitFor { activity.iframeController != null && page() != null }
    }

    @After
    fun stop() {
        // The activity is paused and stopped but not destroyed before the server it loads from is
        // shut down.
        screen.pause().stop()
        System.clearProperty("app.server")
        server.stop()
    }

    /**
     * Returns null while the controller or its WebView is not there yet, so waitFor can poll it
     * without throwing.
     */
    private fun page(): WebView? = (activity.iframeController?.fragment as UniverseFragment?)?.getWebView()

    /**
     * The URL the container fragment holds; tests compare it to see that a navigation happened.
     */
    private fun loadedUrl() = (activity.iframeController!!.fragment as UniverseFragment).url

    private fun waitFor(condition: () -> Boolean) {
        // Gives every condition up to 10 seconds.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each round advances the paused main looper by 50 ms of scheduled work, and the sleep
            // gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // The condition is checked once more after the loop, so one that turns true exactly at the
        // deadline still passes.
        assertTrue("timed out", condition())
    }

    /** Posts one call as the page's bridge script does, and returns its callback id. */
    private fun send(method: String, options: String = "{}", web: WebView = page()!!): String {
        val id = "c${++callId}"
        (shadowOf(web).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"type":"message","callbackId":"$id","pluginId":"PodController","methodName":"$method","options":$options}""")
        return id
    }

    /** The last answer [web] got for the call [id]. */
    private fun answer(id: String, web: WebView = page()!!): JSObject {
        var js: String? = null
        // Only the latest evaluated script is kept, so the loop waits until the latest one carries
        // this id; the closing quote in the match keeps c1 from matching a reply to c10.
        waitFor { js = shadowOf(web).lastEvaluatedJavascript; js?.contains("\"callbackId\":\"$id\"") == true }
        // The reply arrives as window.Capacitor.fromNative({...}); removing that wrapper leaves
        // the JSON object JSObject can parse.
        return JSObject(js!!.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
    }

    private fun call(method: String, options: String = "{}") = answer(send(method, options))

    /** The page's listener for actionPodController; [heard] reads what it was last told. */
    private fun listen() = send("addListener", """{"eventName":"actionPodController"}""")

    /**
     * Reads the event payload under data.value, for example "home" after the overlay's Home button
     * is clicked.
     */
    private fun heard(listener: String, web: WebView) = answer(listener, web).getJSObject("data")!!.getString("value")

    /** Every Compose node on screen, the sheet's window included, with its text merged. */
    private fun nodes(): List<SemanticsNode> {
        // Searches the view tree downward and collects every Compose root; a Compose root is not
        // searched further, because its semantics tree covers its content.
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Depth first, each node listed before its children.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        // Starting from every window view means a sheet shown in its own dialog window is found
        // along with the activity's content.
        return WindowManagerGlobal.getInstance().windowViews.flatMap { roots(it) }.flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * True if any text entry on any node equals the text exactly.
     */
    private fun shown(text: String) = nodes().any { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
    }

    private fun click(text: String) {
        waitFor { shown(text) }
        // The first node that both shows the text and has a click action, since the node showing
        // the text may not be the clickable one.
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true && it.config.getOrNull(SemanticsActions.OnClick) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Half a second of main-looper time lets the click's effects and the recomposition run
        // before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * The overlay is rejected without a homeUrl; with one it shows Home and Menu, and Home reports
     * "home" to the listener and loads that URL.
     */
    @Test
    fun landeViaShowsTheOverlayWhoseHomeButtonLoadsTheHomeUrl() {
        // Registered before any click, so the click's event has a listener to reach.
        val listener = listen()
        assertEquals("homeUrl is required", call("showLandeVia").getJSObject("error")!!.getString("message"))
        assertFalse(shown("Home"))
        val homeUrl = server.url() + "/home?tab=pods"
        assertTrue(call("showLandeVia", """{"homeUrl":"$homeUrl"}""").getBoolean("success"))
        waitFor { shown("Home") && shown("Menu") }

        // Loading the home URL replaces the container's WebView, so the event is read from the
        // page that registered the listener.
        val oldPage = page()!!
        click("Home")
        assertEquals("home", heard(listener, oldPage))
        waitFor { loadedUrl() == homeUrl && page() !== oldPage }

        call("hideLandeVia")
        waitFor { !shown("Home") }
    }

    /**
     * The sheet can be shown by a direct call or from the overlay's Menu button, and it takes its
     * labels from languageCode.
     */
    @Test
    fun theSheetListsTheJsonItemsInTheRequestedLanguageLessTheHiddenOnes() {
        // languageCode "id" picks the Indonesian labels, and menuHiddenList leaves out the item
        // keyed share.
        call("showPodControllerSheet", """{"menuHiddenList":["share"],"languageCode":"id"}""")
        waitFor { shown("Opsi lainnya") && shown("Muat ulang") && shown("Bantuan") && shown("Tutup") }
        assertFalse(shown("Bagikan"))
        call("hidePodControllerSheet")
        waitFor { !shown("Bantuan") }

        // podControllerTitle becomes the sheet's title when the sheet is opened from the overlay's
        // Menu button.
        call("showLandeVia", """{"homeUrl":"${server.url()}/home","podControllerTitle":"Pods"}""")
        click("Menu")
        waitFor { shown("Pods") && shown("Bantuan") }
        click("Tutup")
        waitFor { !shown("Pods") }
    }

    /**
     * Each menu item sends its key to the listener; Refresh also reloads the page and Help loads a
     * help URL.
     */
    @Test
    fun menuItemsRedirectReloadOrHandTheirKeyToThePage() {
        val listener = listen()
        val web = page()!!
        // English labels are chosen here; the later shows pass no languageCode, yet the clicks
        // still find Refresh and Help in English.
        call("showPodControllerSheet", """{"languageCode":"en"}""")
        click("Share")
        assertEquals("share", heard(listener, web))
        waitFor { !shown("Share") }

        call("showPodControllerSheet")
        click("Refresh")
        // reloadInvocations counts reload calls on this WebView, so exactly one reload comes from
        // the click.
        waitFor { shadowOf(web).reloadInvocations == 1 }
        assertEquals("refresh", heard(listener, web))

        call("showPodControllerSheet")
        click("Help")
        // The help URL is not among the call's options, so the plugin supplies it.
        waitFor { loadedUrl() == "https://lite.web.example/help" }
        assertEquals("help", heard(listener, web))
    }
}
