/*
 * Downloads the file that a Filesystem downloadFile call names: its "url" is fetched and written to
 * its "path" (under the public Downloads folder unless the path is absolute), reporting the bytes
 * written so far and the content length (null when the server gives none). The result, {path}, or
 * the failure goes to the callback. A blob: URL exists only inside the page, so the page is asked to
 * read it and hand it to the AndroidBlobDownloader interface, which reports to the same callback.
 */
package filesystem

import android.content.Context
import android.os.Environment
import blobdownloader.BlobDownloadCallback
import com.getcapacitor.Bridge
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FileDownloader(private val context: Context) {

    fun download(call: PluginCall, bridge: Bridge, progress: (Int?, Int?) -> Unit, callback: BlobDownloadCallback) {
        val url = call.getString("url") ?: throw IllegalArgumentException("url is required")
        val path = call.getString("path") ?: throw IllegalArgumentException("path is required")
        if (url.startsWith("blob:")) {
            // The interface adds the extension that the blob's type gives.
            val name = JSONObject.quote(File(path).nameWithoutExtension)
            bridge.eval("(function(){var x=new XMLHttpRequest();x.open('GET'," + JSONObject.quote(url) + ");x.responseType='blob';" +
                "x.onload=function(){var r=new FileReader();r.onloadend=function(){AndroidBlobDownloader.getBase64FromBlobData(r.result,$name)};r.readAsDataURL(x.response)};" +
                "x.onerror=function(){AndroidBlobDownloader.onDownloadFailed('Unable to read the blob')};x.send()})()", null)
            return
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode >= 400) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            val contentLength = connection.contentLength.takeIf { it >= 0 }
            val file = File(path).takeIf { it.isAbsolute }
                ?: File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path)
            file.parentFile?.mkdirs()
            var bytes = 0
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read >= 0) {
                        output.write(buffer, 0, read)
                        bytes += read
                        progress(bytes, contentLength)
                        read = input.read(buffer)
                    }
                }
            }
            callback.onSuccess(JSObject().put("path", file.absolutePath))
        } catch (exception: Exception) {
            callback.onFailure(exception)
        } finally {
            connection.disconnect()
        }
    }
}
