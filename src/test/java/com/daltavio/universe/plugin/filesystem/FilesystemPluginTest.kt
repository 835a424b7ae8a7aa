/*
 * Drives the Filesystem plugin through a Robolectric WebView the way its page would. Each test
 * loads a container holding a FilesystemPlugin instance and posts JSON calls straight into the
 * androidBridge JavaScript interface. It then runs the main looper and parses the
 * window.Capacitor.fromNative(...) scripts the bridge evaluates as replies. One test downloads a
 * file from a local server, with progress events and a 404 rejection. The other has a blob
 * download wait for the page to hand its data to the AndroidBlobDownloader interface.
 */
package com.daltavio.universe.plugin.filesystem

import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.wiring.UniverseLoader
import com.getcapacitor.JSObject
import com.getcapacitor.MessageHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import server.StandInServer
import java.io.File
import java.net.URL

/** The page's Filesystem downloads and its AndroidBlobDownloader interface, through the bridge of a container loaded with the app's plugin instance. */
@RunWith(RobolectricTestRunner::class)
class FilesystemPluginTest {
    private lateinit var host: AppCompatActivity
    private lateinit var page: WebView
    /**
     * Counter behind the f1, f2, … callback ids. JUnit makes a new instance for each test, so ids
     * restart with every test.
     */
    private var callId = 0

    @Before
    fun openContainer() {
        // The existing comment on the loader test notes that Capacitor checks the current WebView
        // package, so one is registered before the activity and container are built.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Loads the page with only the FilesystemPlugin instance. commitNow below attaches the
        // fragment synchronously, so getWebView already has a view for the !! that follows.
        val controller = UniverseLoader.load("https://mini.example/app/", null, listOf(FilesystemPlugin()),
            host.supportFragmentManager, arrayOf(), null, null, null)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, controller.fragment).commitNow()
        page = (controller.fragment as UniverseFragment).getWebView()!!
    }

    /** Posts one Filesystem call as the page's bridge script does. */
    private fun send(method: String, options: String): String {
        val id = "f${++callId}"
        (shadowOf(page).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"type":"message","callbackId":"$id","pluginId":"Filesystem","methodName":"$method","options":$options}""")
        return id
    }

    /** Runs the main thread's tasks one at a time, collecting the replies the bridge sends the page, until it runs a script that [ends]. */
    private fun scripts(ends: (String) -> Boolean): List<JSObject> {
        val sent = mutableListOf<JSObject>()
        // Holds the last script seen. lastEvaluatedJavascript keeps returning the same string
        // until another script is evaluated. Comparing by reference with !== keeps a reply from
        // being collected twice while tasks that evaluate nothing run.
        var last: String? = null
        // Up to 500 rounds with a 10 ms sleep, about five seconds, so tasks that arrive later
        // still get run before the search fails with an AssertionError.
        repeat(500) {
            val looper = shadowOf(Looper.getMainLooper())
            while (!looper.isIdle) {
                // Running one task at a time, rather than idling the whole looper, lets each
                // evaluated script be seen before the next task replaces lastEvaluatedJavascript.
                // Otherwise all but the last progress event would be lost.
                looper.runOneTask()
                val js = shadowOf(page).lastEvaluatedJavascript
                if (js != null && js !== last) {
                    last = js
                    // Only bridge replies are parsed: stripping the fromNative( prefix and the
                    // trailing ) leaves the JSON object. Other scripts, such as the blob fetch
                    // script, are still offered to ends.
                    if (js.startsWith("window.Capacitor.fromNative(")) sent += JSObject(js.removePrefix("window.Capacitor.fromNative(").removeSuffix(")"))
                    if (ends(js)) return sent
                }
            }
            Thread.sleep(10)
        }
        throw AssertionError("no such script")
    }

    /**
     * Collects everything sent up to and including the first reply carrying this callbackId. The
     * last element is that call's answer, and earlier ones may be listener events.
     */
    private fun replies(id: String) = scripts { it.contains("\"callbackId\":\"$id\"") }

    /**
     * Null when the reply has no error object, as for a resolved call.
     */
    private fun error(answer: JSObject) = answer.getJSObject("error")?.getString("message")

    @Test
    fun downloadFileWritesTheServedFileWithProgressAndRejectsA404() {
        val server = StandInServer().start(0)
        try {
            // Progress events come back under this listener's own call id, which the event filter
            // below uses.
            val progress = send("addListener", """{"eventName":"progress"}""")
            // The size query is expected to give a 20000-byte body, since the last progress event
            // must then report 20000 for both bytes and contentLength.
            val url = server.url() + "/files/invoice.pdf?size=20000"
            val sent = replies(send("downloadFile", """{"url":"$url","path":"invoice.pdf"}"""))
            val path = sent.last().getJSObject("data")!!.getString("path")
            // A bare file name with no directory lands in the public Downloads directory.
            assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "invoice.pdf").path, path)
            // The saved file is compared with a second fetch of the same URL, so the server must
            // serve the same bytes each time.
            assertArrayEquals(URL(url).readBytes(), File(path!!).readBytes())
            val events = sent.filter { it.getString("callbackId") == progress }.map { it.getJSObject("data")!! }
            // More than one event shows that progress is reported along the way, not only at
            // completion.
            assertTrue(events.size > 1)
            assertEquals(listOf(20000, 20000), listOf(events.last().getInt("bytes"), events.last().getInt("contentLength")))

            val missing = replies(send("downloadFile", """{"url":"${server.url()}/invoices/none.pdf","path":"none.pdf"}""")).last()
            // The rejection message carries the HTTP status and the full requested URL.
            assertEquals("Error downloading file: HTTP 404 for ${server.url()}/invoices/none.pdf", error(missing))
        } finally {
            server.stop()
        }
    }

    @Test
    fun blobDataThePageHandsOverIsSavedToDownloadsAndSettlesTheHeldCall() {
        val blobs = shadowOf(page).getJavascriptInterface("AndroidBlobDownloader")
        // The WebView calls an interface method by its name and the number of arguments the page gives.
        fun pageCalls(method: String, vararg args: String) =
            blobs.javaClass.getMethod(method, *Array(args.size) { String::class.java }).run {
                // The page can only call methods marked @JavascriptInterface, so the test fails if
                // the annotation is absent.
                assertTrue(isAnnotationPresent(JavascriptInterface::class.java))
                invoke(blobs, *args)
            }
        fun blobDownload(): String {
            // For a blob: URL the call is held, and the plugin answers with a script that reads
            // the blob in the page and passes it back.
            val id = send("downloadFile", """{"url":"blob:https://mini.example/5d1c","path":"invoice.pdf"}""")
            // Waits for the script that passes the blob's result to getBase64FromBlobData with the
            // name invoice, the path without its extension. The held call has no reply yet, which
            // is why scripts is used here and not replies.
            scripts { it.contains("AndroidBlobDownloader.getBase64FromBlobData(r.result,\"invoice\")") }
            return id
        }
        val pdf = "%PDF-1.4 invoice".toByteArray()
        val held = blobDownload()
        // The data URL's MIME type supplies the extension: application/pdf plus the name invoice
        // gives invoice.pdf.
        pageCalls("getBase64FromBlobData", "data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP), "invoice")
        val saved = replies(held).last().getJSObject("data")!!
        assertEquals("invoice.pdf", saved.getString("filename"))
        // The returned path is a content URI, so it is read through the ContentResolver rather
        // than as a file.
        assertArrayEquals(pdf, host.contentResolver.openInputStream(Uri.parse(saved.getString("path")))!!.readBytes())

        val unnamed = blobDownload()
        // With only the data URL given, the one-argument method is called. The file is then named
        // with digits plus the extension taken from text/plain, such as a numeric name ending in
        // .txt.
        pageCalls("getBase64FromBlobData", "data:text/plain;base64," + Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP))
        assertTrue(replies(unnamed).last().getJSObject("data")!!.getString("filename")!!.matches(Regex("[0-9]+\\.txt")))

        val failed = blobDownload()
        // onDownloadFailed rejects the held call with the page's message after the fixed Error
        // downloading file: prefix.
        pageCalls("onDownloadFailed", "The blob is gone")
        assertEquals("Error downloading file: The blob is gone", error(replies(failed).last()))
    }
}
