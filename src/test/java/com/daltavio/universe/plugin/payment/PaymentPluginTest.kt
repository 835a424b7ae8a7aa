/*
 * Exercises the Payment plugin's transaction calls from the page side. A container is loaded with
 * a PaymentPlugin and a PaymentProvider whose URL the tests can change, and call posts each
 * request into the androidBridge interface and returns the matching fromNative reply. The tests
 * check that startTransaction shows a payment sheet that cannot be hidden or dragged, loads the
 * provider's URL, stores the data encrypted in SecurePrefs and sets
 * UniverseGlobal.paymentInProgress. They also check the get, commit and clear calls that follow,
 * and the rejections. Because that flag is global, reset clears it after each test so the next
 * test's start is not refused.
 */
package com.daltavio.universe.plugin.payment

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.brivivia.telkomselku.R
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.events.UniverseEventBus
import com.daltavio.universe.interfaces.PaymentProvider
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.presentation.sheet.UniverseBottomSheet
import com.daltavio.universe.utils.UniverseGlobal
import com.daltavio.universe.wiring.UniverseLoader
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import prefs.SecurePrefs

/** The page's Payment calls, through the Capacitor bridge of a container loaded with the app's plugin instance and a payment provider. */
@RunWith(RobolectricTestRunner::class)
class PaymentPluginTest {
    /**
     * The provider reads this on each getPaymentUrl call, so setting it to null in a test changes
     * what the next startTransaction sees.
     */
    private var paymentUrl: String? = "https://pay.example/checkout"
    private lateinit var host: AppCompatActivity
    /**
     * Kept so a test can drive the host screen through pause, stop, start, resume and recreate.
     */
    private lateinit var hostScreen: ActivityController<AppCompatActivity>
    private lateinit var page: WebView
    private var callId = 0

    @Before
    fun openContainer() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hostScreen = it }.get()
        val provider = object : PaymentProvider { override fun getPaymentUrl(): String? = this@PaymentPluginTest.paymentUrl }
        val controller = UniverseLoader.load("https://mini.example/app/", null, listOf(PaymentPlugin()),
            host.supportFragmentManager, arrayOf(), null, null, provider)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, controller.fragment).commitNow()
        page = (controller.fragment as UniverseFragment).getWebView()!!
    }

    @After
    fun reset() {
        UniverseGlobal.paymentInProgress = false
    }

    /** Posts one Payment call as the page's bridge script does and returns the answer it gets. */
    private fun call(method: String, options: JSObject): JSObject {
        val id = "p${++callId}"
        (shadowOf(page).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"type":"message","callbackId":"$id","pluginId":"Payment","methodName":"$method","options":$options}""")
        // Only the last evaluated script is checked after idling, so this suits calls whose answer
        // is the last script run. Up to 500 tries, 10 ms apart.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(page).lastEvaluatedJavascript
            // Matching on the callback id skips scripts evaluated for other reasons or other
            // calls.
            if (js != null && js.contains("\"callbackId\":\"$id\"")) {
                return JSObject(js.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
            }
            Thread.sleep(10)
        }
        throw AssertionError("no answer to $method")
    }

    private fun error(answer: JSObject) = answer.getJSObject("error")?.getString("message")

    @Test
    fun startOpensThePaymentSheetAndStoresTheDataEncryptedWhichGetReturnsCommitClosesAndClearRemoves() {
        // The data is JSON text sent as a plain string, so getDataTransaction must return exactly
        // the same string.
        val data = """{"orderId":"42","amount":15000}"""
        val started = call("startTransaction", JSObject().put("data", data))
        assertEquals(true, started.getJSObject("data")!!.getBoolean("status"))
        // The sheet appears through a fragment transaction, so the looper is idled before looking
        // it up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("PaymentBottomSheet") as UniverseBottomSheet
        val behavior = (sheet.dialog as BottomSheetDialog).behavior
        // Neither hideable nor draggable, so the user cannot swipe the sheet away during payment.
        assertFalse(behavior.isHideable || behavior.isDraggable)
        // The sheet hosts its own UniverseFragment in universe_container, and that fragment
        // carries the provider's URL.
        val container = sheet.childFragmentManager.findFragmentById(R.id.universe_container) as UniverseFragment
        assertEquals(paymentUrl, container.url)
        assertTrue(UniverseGlobal.paymentInProgress)
        val stored = SecurePrefs.getPrefs(host).getString("paymentTransaction", null)!!
        // Checked both as stored and after Base64 decoding, so the value is neither plain text nor
        // plain text merely Base64-encoded.
        assertFalse(stored.contains("orderId"))
        assertFalse(String(android.util.Base64.decode(stored, android.util.Base64.DEFAULT)).contains("orderId"))

        assertEquals(data, call("getDataTransaction", JSObject()).getJSObject("data")!!.getString("data"))

        val events = mutableListOf<UniverseEvent>()
        // UNDISPATCHED starts collecting at once on this thread, so the collector is subscribed
        // before commitTransaction runs.
        val collector = GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) { UniverseEventBus.events.collect { events.add(it) } }
        val committed = call("commitTransaction", JSObject().put("callbackUrl", "https://mini.example/paid"))
        assertEquals(true, committed.getJSObject("data")!!.getBoolean("status"))
        // Polls for up to about a second, since the event may arrive from another thread.
        repeat(100) { if (events.isEmpty()) Thread.sleep(10) }
        collector.cancel()
        // Exactly one event: the callback URL wrapped in OpenCallbackUrl.
        assertEquals(listOf(UniverseEvent.OpenCallbackUrl("https://mini.example/paid")), events)
        shadowOf(Looper.getMainLooper()).idle()
        // After the looper runs, commit has dismissed the sheet and cleared the in-progress flag.
        assertNull(host.supportFragmentManager.findFragmentByTag("PaymentBottomSheet"))
        assertFalse(UniverseGlobal.paymentInProgress)

        assertEquals(true, call("clearDataTransaction", JSObject()).getJSObject("data")!!.getBoolean("status"))
        val none = call("getDataTransaction", JSObject())
        assertTrue(none.getBoolean("success"))
        // After clearing, the reply still succeeds, but its data has no data key.
        assertNull(none.getJSObject("data")!!.opt("data"))
    }

    @Test
    fun startWithoutPaymentUrlOrDataOrWhileInProgressAndCommitWithoutCallbackAreRejected() {
        val data = JSObject().put("data", "order-7")
        // With no payment URL the start is refused before any sheet is shown or anything is
        // stored.
        paymentUrl = null
        assertEquals("No payment url found in android", error(call("startTransaction", data)))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("PaymentBottomSheet"))
        assertNull(SecurePrefs.getPrefs(host).getString("paymentTransaction", null))

        paymentUrl = "https://pay.example/checkout"
        // A blank string counts as invalid data.
        assertEquals("Data is invalid", error(call("startTransaction", JSObject().put("data", " "))))
        // While the screen is stopped no sheet can be shown, so the next start is not taken as in progress.
        hostScreen.pause().stop()
        // The reply is not checked here; what matters is that the flag stays false.
        call("startTransaction", data)
        assertFalse(UniverseGlobal.paymentInProgress)
        hostScreen.start().resume()
        // Once resumed, a start succeeds, and a second start is refused while the first is still
        // open.
        assertTrue(call("startTransaction", data).getBoolean("success"))
        assertEquals("Payment is in progress", error(call("startTransaction", data)))
        // A commit without callbackUrl is refused and leaves the sheet in place, as the next check
        // shows.
        assertEquals("callbackUrl is empty or invalid", error(call("commitTransaction", JSObject())))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(host.supportFragmentManager.findFragmentByTag("PaymentBottomSheet"))
        // A screen recreated (rotation, restore) shows the sheet again with its payment page.
        val sheet = hostScreen.recreate().get().supportFragmentManager.findFragmentByTag("PaymentBottomSheet") as UniverseBottomSheet
        assertEquals(paymentUrl, (sheet.childFragmentManager.findFragmentById(R.id.universe_container) as UniverseFragment).url)
    }
}
