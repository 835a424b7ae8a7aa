/*
 * Settles the Filesystem plugin's held downloadFile call: files that FileDownloader fetches and data
 * that the page hands to the AndroidBlobDownloader interface both end here. A file written under
 * external storage is handed to the media scanner so that it shows in the device's downloads.
 */
package filesystem

import android.media.MediaScannerConnection
import blobdownloader.BlobDownloadCallback
import com.daltavio.universe.plugin.filesystem.FilesystemPlugin
import com.getcapacitor.JSObject

class FilesystemDownloadCallback(private val plugin: FilesystemPlugin) : BlobDownloadCallback {
    override fun onSuccess(result: JSObject) {
        val path = result.getString("path", "")!!
        if (plugin.needsMediaScan(path)) {
            MediaScannerConnection.scanFile(plugin.context, arrayOf(path), null, null)
        }
        plugin.downloadCall?.resolve(result)
        plugin.downloadCall = null
    }

    override fun onFailure(exception: Exception) {
        plugin.downloadCall?.reject("Error downloading file: " + exception.localizedMessage, exception)
        plugin.downloadCall = null
    }
}
