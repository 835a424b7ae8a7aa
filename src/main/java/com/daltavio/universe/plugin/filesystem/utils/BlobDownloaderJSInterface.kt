/*
 * Receives file data that page scripts send as a base64 data URL and writes it into the public
 * Downloads folder. getBase64FromBlobData is the entry point. It reads the MIME type from the data
 * URL header, picks an extension, decodes the bytes and finds a file name not already taken. It
 * then saves through MediaStore on Android 10 and later, or by a direct file write before that.
 * The resulting location and name, or any exception, go to the callback given to the constructor.
 */
package com.daltavio.universe.plugin.filesystem.utils

import blobdownloader.BlobDownloadCallback

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface

import com.getcapacitor.JSObject

import java.io.File
import java.io.FileOutputStream

class BlobDownloaderJSInterface(
    private val context: Context,
    private val callback: BlobDownloadCallback,
) {
    companion object

    /**
     * Runs on the WebView's JavaScript thread, not the main thread. Every failure while saving is
     * passed to onFailure rather than thrown back to the page.
     */
    @JavascriptInterface
    @JvmOverloads fun getBase64FromBlobData(base64Data: String, fileName: String? = null) {
        try {
            val savedFile = saveBase64ToFile(base64Data, fileName)
            callback.onSuccess(createSuccessResponse(savedFile))
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }

    /**
     * Lets page script report its own failure, wrapped in an Exception with the given message.
     */
    @JavascriptInterface
    fun onDownloadFailed(message: String) {
        callback.onFailure(Exception(message))
    }

    private fun saveBase64ToFile(base64Data: String, suggestedFileName: String?): Pair<Uri?, String> {
        val mimeType = extractMimeType(base64Data)
        val fileExtension = extractFileExtension(mimeType)
        val decodedBytes = decodeBase64(base64Data, mimeType)
        val uniqueFileName = getUniqueFileName(suggestedFileName, fileExtension)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri = saveToMediaStore(uniqueFileName, mimeType, decodedBytes)
            Pair(uri, uniqueFileName)
        } else {
            val uri = saveToFileSystem(uniqueFileName, decodedBytes)
            Pair(uri, uniqueFileName)
        }
    }

    private fun extractMimeType(base64Data: String): String {
        // Example: "data:application/pdf;base64,..." yields "application/pdf". A string without
        // this header falls back to application/octet-stream.
        val regex = Regex("^data:([a-zA-Z0-9/\\-+.]+);base64,")
        return regex.find(base64Data)?.groupValues?.get(1) ?: "application/octet-stream"
    }

    private fun extractFileExtension(mimeType: String): String {
        // Types outside this table, including the octet-stream fallback, are saved with the bin
        // extension.
        return when (mimeType) {
            "image/png" -> "png"
            "image/jpeg" -> "jpg"
            "application/pdf" -> "pdf"
            "application/json" -> "json"
            "text/plain" -> "txt"
            else -> "bin"
        }
    }

    private fun decodeBase64(base64Data: String, mimeType: String): ByteArray {
        // Strips exactly the header matched above. When no header matched, nothing is removed, and
        // a leftover header makes Base64.decode throw, which reaches onFailure.
        val base64Content = base64Data.removePrefix("data:$mimeType;base64,")
        return Base64.decode(base64Content, Base64.DEFAULT)
    }

    private fun getUniqueFileName(suggestedFileName: String?, fileExtension: String): String {
        // Keep only the last path segment so the file stays in the downloads directory
        val baseName = suggestedFileName?.let { File(it).name }?.takeIf { it.isNotBlank() }
            ?: System.currentTimeMillis().toString()
        // A null or blank suggestion, or one whose last path segment is empty, falls back to the
        // current time in milliseconds as the base name.
        var fileName = "$baseName.$fileExtension"
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        var counter = 1

        // With base "report" and extension "pdf", an existing report.pdf leads to report(1).pdf,
        // then report(2).pdf, and so on until a free name is found.
        while (File(downloadsDir, fileName).exists()) {
            fileName = "$baseName($counter).$fileExtension"
            counter++
        }
        return fileName
    }

    private fun saveToMediaStore(fileName: String, mimeType: String, data: ByteArray): Uri? {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        // If insert returns null, nothing is written and the null Uri is passed on as the path in
        // the success response.
        return context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)?.also { uri ->
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                outputStream.write(data)
                outputStream.flush()
            }
        }
    }

    private fun saveToFileSystem(fileName: String, data: ByteArray): Uri {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(downloadsDir, fileName)

        // use closes the stream even if the write throws.
        FileOutputStream(file).use { outputStream ->
            outputStream.write(data)
            outputStream.flush()
        }
        return Uri.fromFile(file)
    }

    private fun createSuccessResponse(savedFile: Pair<Uri?, String>): JSObject {
        return JSObject().apply {
            put("path", savedFile.first)
            put("filename", savedFile.second)
        }
    }
}
