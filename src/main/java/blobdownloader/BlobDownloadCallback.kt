/*
 * Where the AndroidBlobDownloader JavaScript interface reports a saved file ({path, filename}) or a
 * failure.
 */
package blobdownloader

import com.getcapacitor.JSObject

interface BlobDownloadCallback {
    fun onSuccess(result: JSObject)

    fun onFailure(exception: Exception)
}
