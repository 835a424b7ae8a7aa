/*
 * Tests the Common and Device plugins through a container that UniverseLoader loads into a plain
 * AppCompatActivity, posting bridge messages to its WebView and parsing each reply from the last
 * evaluated JavaScript. Replies are awaited by idling the main looper for up to 500 rounds with 10
 * ms sleeps, and failing with the callback id if none comes. Permission prompts are handled by
 * catching the activity the plugin starts for a result and sending back a granted or denied result
 * for every permission asked. Device facts are set beforehand through Robolectric shadows and
 * system settings. Analytics events are captured by the RecordingAnalytics shadow configured on
 * the class, which the instrumented Firebase analytics package lets apply.
 */
package com.daltavio.universe.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.nfc.NfcAdapter
import android.os.BatteryManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebView
import analytics.RecordingAnalytics
import androidx.appcompat.app.AppCompatActivity
import app.platform.shim.TrackEventProvider
import app.universe.sheet.UniverseSheetFragment
import com.daltavio.universe.plugin.common.CommonPlugin
import com.daltavio.universe.plugin.device.DevicePlugin
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.wiring.UniverseLoader
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.ShadowWebView
import java.util.Locale

/** The page's Common and Device calls, through the bridge of a container loaded as the main screen loads it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class CommonAndDevicePluginsTest {
    /**
     * Fragment and activity host for the container; the plugins start their settings, sheet and
     * permission activities from it.
     */
    private lateinit var host: AppCompatActivity
    private lateinit var page: WebView
    private var callId = 0
    /**
     * Captured when the test instance is created, before any test changes the default;
     * restoreLocale puts it back after each test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun openContainer() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container gets only these two plugins and the given base URL, as the page's calls
        // here are only to Common and Device.
        val controller = UniverseLoader.load("https://mini.example/app/", null, listOf(CommonPlugin(), DevicePlugin()),
            host.supportFragmentManager, arrayOf(), TrackEventProvider(), null, null)
        // commitNow attaches the fragment synchronously, so its WebView exists on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, controller.fragment).commitNow()
        page = (controller.fragment as UniverseFragment).getWebView()!!
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /** Posts one call as the page's bridge script does; [answer] waits for what it gets back. */
    private fun send(plugin: String, method: String, options: String = "{}"): String {
        // Ids run c1, c2, c3 and so on within one test; answer finds a reply by this id.
        val id = "c${++callId}"
        (shadowOf(page).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"type":"message","callbackId":"$id","pluginId":"$plugin","methodName":"$method","options":$options}""")
        return id
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds plus looper time, before failing
     * with the callback id.
     */
    private fun answer(id: String): JSObject {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(page).lastEvaluatedJavascript
            // Only the latest script is kept, so a reply counts only while it is still the last
            // one; the closing quote keeps c1 from matching c10.
            if (js != null && js.contains("\"callbackId\":\"$id\"")) {
                return JSObject(js.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
            }
            Thread.sleep(10)
        }
        throw AssertionError("no answer to $id")
    }

    private fun call(plugin: String, method: String, options: String = "{}") = answer(send(plugin, method, options))

    /**
     * For replies that must succeed; the !! fails the test if the call answered with an error and
     * no data.
     */
    private fun data(plugin: String, method: String) = call(plugin, method).getJSObject("data")!!

    /** Waits for the permission request, answers it as the user does, and returns the permissions asked for. */
    private fun answerPermissionRequest(grant: Boolean): List<String> {
        // Polls up to 500 times with 10 ms sleeps for the permission activity before failing.
        repeat(500) {
            val request = shadowOf(host).nextStartedActivityForResult
            if (request != null) {
                // The permissions the plugin asked for, from the intent Android's permission
                // request uses.
                val asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
                // Granting on the shadow application makes later permission checks succeed; a
                // denial leaves the permission ungranted.
                if (grant) shadowOf(host.application).grantPermissions(*asked)
                val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                // One result per permission asked, so two asked with grant false give two
                // PERMISSION_DENIED entries, matching how the platform reports a user's answer.
                shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { result }))
                return asked.toList()
            }
            Thread.sleep(10)
        }
        throw AssertionError("no permission request")
    }

    /**
     * The error message in a reply, or null when the reply has none.
     */
    private fun error(answer: JSObject) = answer.getJSObject("error")?.getString("message")

    /**
     * Bad input to either Common call is rejected with a message; valid input opens the URL sheet
     * or the app's settings screen, and trackEvent reports only buy_package to analytics.
     */
    @Test
    fun commonOpensTheUrlSheetAndAppSettingsAndTracksEvents() {
        // A URL of only whitespace is refused.
        assertEquals("Url is missing or invalid", error(call("Common", "openInBottomSheet", """{"url":" "}""")))
        assertTrue(call("Common", "openInBottomSheet", """{"url":"https://mini.example/sheet","dismissable":true}""").getBoolean("success"))
        // The sheet fragment is added after the reply, so the looper is idled before looking for
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails on zero or on several sheets, so exactly one sheet was opened.
        val sheet = host.supportFragmentManager.fragments.filterIsInstance<UniverseSheetFragment>().single()
        val container = sheet.childFragmentManager.fragments.filterIsInstance<UniverseFragment>().single()
        assertEquals("https://mini.example/sheet", shadowOf(container.getWebView()).lastLoadedUrl)
        // dismissable true leaves the sheet's dialog cancelable.
        assertTrue(shadowOf(sheet.dialog).isCancelable)

        // "wifi" is refused as an intent URL, while "app-settings" opens the application details
        // settings screen for the app's own package.
        assertEquals("Intent url is invalid", error(call("Common", "openIntent", """{"url":"wifi"}""")))
        assertTrue(call("Common", "openIntent", """{"url":"app-settings"}""").getBoolean("success"))
        val settings = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.brivivia.telkomselku", settings.dataString)

        val app = RuntimeEnvironment.getApplication()
        // A default FirebaseApp is created only when none exists; calling initializeApp for the
        // default app a second time would throw.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:0:android:0").build())
        // Clearing the recorder means the later check sees only events from these calls.
        RecordingAnalytics.clear()
        call("Common", "trackEvent", """{"key":"adjust","value":"install"}""")
        assertEquals(true, call("Common", "trackEvent", """{"key":"buy_package","value":"pulsa 10k"}""").getJSObject("data")!!.getBoolean("status"))
        // Both calls were made but only buy_package was recorded, so the adjust event did not
        // reach analytics.
        assertEquals(listOf("buy_package"), RecordingAnalytics.events)
        // The event's value is passed to analytics as the description parameter.
        assertEquals("pulsa 10k", RecordingAnalytics.params[0].getString("description"))
    }

    /**
     * Each Device getter reflects values set first through settings, a sticky battery broadcast,
     * the default locale and system-service shadows, and the roaming check first asks for a
     * permission.
     */
    @Test
    fun deviceAnswersWithTheDevicesFacts() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c")
        Settings.Global.putString(app.contentResolver, "device_name", "Test phone")
        // The sticky battery intent is what getBatteryInfo reads; level 45 of scale 100 gives a
        // level of 0.45.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100)
            .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING))
        // The language code is the language part of this tag, so "id-ID" gives "id".
        Locale.setDefault(Locale.forLanguageTag("id-ID"))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // The NFC feature flag, the hardware shadow and the enabled adapter are all set, so the
        // feature and status checks both answer true.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // Roaming is on, so the allowed check at the end answers true.
        app.getSystemService(TelephonyManager::class.java)!!.setDataRoamingEnabled(true)

        assertEquals("5f3a9c", data("Device", "getId").getString("identifier"))
        val info = data("Device", "getInfo")
        // webViewVersion comes from the versionName given to the WebView shadow in openContainer,
        // and name comes from the global device_name setting.
        assertEquals(listOf(Build.MODEL, Build.VERSION.RELEASE, "35", Build.MANUFACTURER, "Test phone", "120.0"),
            listOf("model", "osVersion", "androidSDKVersion", "manufacturer", "name", "webViewVersion").map { info.get(it).toString() })
        val battery = data("Device", "getBatteryInfo")
        assertEquals(0.45, battery.getDouble("batteryLevel"), 0.001)
        assertTrue(battery.getBoolean("isCharging"))
        assertEquals("id", data("Device", "getLanguageCode").getString("value"))
        assertEquals("id-ID", data("Device", "getLanguageTag").getString("value"))
        assertTrue(data("Device", "checkNFCFeatureAvailableStatus").getBoolean("value"))
        assertTrue(data("Device", "checkNFCStatus").getBoolean("value"))
        assertTrue(data("Device", "checkAvailableBiometrics").getBoolean("value"))

        // send rather than call, since the reply comes only after the permission request is
        // answered.
        val refused = send("Device", "getCheckRoamingStatus")
        // Only READ_PHONE_STATE is asked for, and the request is denied.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), answerPermissionRequest(grant = false))
        // Refusing the permission makes the call fail with this message instead of a roaming
        // value.
        assertEquals("Permission is required for data roaming status check.", error(answer(refused)))
        val allowed = send("Device", "getCheckRoamingStatus")
        // A second call asks again; this time it is granted and the roaming value is read.
        answerPermissionRequest(grant = true)
        assertTrue(answer(allowed).getJSObject("data")!!.getBoolean("value"))
    }
}
