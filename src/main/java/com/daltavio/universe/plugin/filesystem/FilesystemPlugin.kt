/*
 * Lets the web layer download files to device storage and also accept blob data pushed from the
 * page. On load it creates the downloader and registers a JavaScript interface that shares the
 * same completion callback as plugin downloads. downloadFile checks storage permission by API
 * level and then does one of three things. It sends the user to the app settings, or asks for
 * permission and re-enters through permissionCallback, or starts the download with a listener that
 * emits "progress" events. The active call is kept in downloadCall and cleared when starting the
 * download throws.
 */
package com.daltavio.universe.plugin.filesystem

import appinfo.AppInfo

import filesystem.FileDownloader
import filesystem.FilesystemDownloadCallback

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import com.getcapacitor.JSObject
import com.getcapacitor.Logger
import com.getcapacitor.PermissionState
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import com.daltavio.universe.plugin.filesystem.utils.BlobDownloaderJSInterface

/**
 * The publicStorage alias groups the legacy read and write external storage permissions, so one
 * request asks for both.
 */
@CapacitorPlugin(
    name = "Filesystem",
    permissions = [
    Permission(
        alias = FilesystemPlugin.PUBLIC_STORAGE,
        strings = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE]
    )]
)
class FilesystemPlugin : Plugin() {

    companion object {
        const val TAG = "FilesystemPlugin"
        const val PERMISSION_DENIED_ERROR = "Unable to do file operation, user denied permission request"
        const val PUBLIC_STORAGE = "publicStorage"
    }

    /**
     * Exposed as a plain Java field rather than through a getter and setter.
     */
    @JvmField
    var downloadCall: PluginCall? = null

    /**
     * Capacitor calls load before any plugin method runs, so implementation is set before
     * downloadFile uses it. "AndroidBlobDownloader" is the name page scripts use to call into the
     * interface.
     */
    override fun load() {
        // Implementation
        implementation = FileDownloader(context)

        // Initialize the JavaScript interface
        bridge.webView.addJavascriptInterface(
            BlobDownloaderJSInterface(
                context,
                onDownloadCallback
            ),
            "AndroidBlobDownloader"
        )
    }

    /**
     * Created at construction, so it already exists when load passes it to the JavaScript
     * interface.
     */
    private val onDownloadCallback = FilesystemDownloadCallback(this)

    /**
     * Check if public storage permission is denied
     */
    private val isStoragePermissionDenied: Boolean
        get() {
            Log.d(TAG, "isStoragePermissionDenied: permission state: ${getPermissionState(PUBLIC_STORAGE)}")
            // Denied counts only before Android 11 (API 30). From API 30 on this is always false
            // and the settings detour is skipped.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && getPermissionState(PUBLIC_STORAGE) == PermissionState.DENIED
        }

    /**
     * Check if public storage permission is granted
     */
    private val isStoragePermissionGranted: Boolean
        get() {
            Log.d(TAG, "isStoragePermissionGranted permission state: ${getPermissionState(PUBLIC_STORAGE)}")
            // From API 30 on, the legacy permission is treated as granted without checking. For
            // example, API 33 returns true even if the state reads denied.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || getPermissionState(
                PUBLIC_STORAGE
            ) === PermissionState.GRANTED
        }


    /**
     * Tests whether a path lies under the external storage root by a plain prefix match. For
     * example, "/storage/emulated/0/Download/a.pdf" under root "/storage/emulated/0" gives true,
     * and a blank path gives false.
     */
    fun needsMediaScan(path: String): Boolean {
        if (path.isBlank()) {
            return false
        }

        val storageRoot = Environment.getExternalStorageDirectory().absolutePath
        return path.startsWith(storageRoot)
    }

    /**
     * Invoked by name after the permission dialog closes. On a grant it re-runs downloadFile with
     * the same call, which then passes the permission checks.
     */
    @PermissionCallback
    private fun permissionCallback(call: PluginCall) {
        if (!isStoragePermissionGranted) {
            if (call.methodName == "downloadFile") {
                Toast.makeText(context, "This permission required for download file", Toast.LENGTH_SHORT).show()
            }
            Logger.debug(logTag, "User denied storage permission")
            call.reject(PERMISSION_DENIED_ERROR)
            return
        }
        when {
            // Only downloadFile is routed back here.
            call.methodName == "downloadFile" -> {
                downloadFile(call)
            }
        }
    }

    @PluginMethod
    fun downloadFile(call: PluginCall) {
        try {
            if(isStoragePermissionDenied){
                Toast.makeText(context, "Allow storage permission in setting for download file", Toast.LENGTH_SHORT).show()
                // Instead of asking again, the user is sent to this app's details page and the
                // call is rejected right away.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // AppInfo.applicationId must be set before this runs. Otherwise the thrown error
                // is caught below and reported as a download error.
                val appId = AppInfo.applicationId
                    ?: throw IllegalStateException("Application id / package name must be set before using Filesystem")
                val uri = Uri.fromParts("package", appId, null)
                intent.data = uri
                context.startActivity(intent)
                call.reject("permission fully denied, open settings to grant permission")
                return
            }
            if (!isStoragePermissionGranted) {
                // The outcome arrives later in permissionCallback, so this call returns without
                // settling.
                requestAllPermissions(call, "permissionCallback")
                return
            }

            // Reports download progress to the web side
            val downloadProgressListener: (Int?, Int?) -> Unit = { bytes, contentLength ->
                val ret = JSObject()
                ret.put("url", call.getString("url"))
                ret.put("bytes", bytes)
                ret.put("contentLength", contentLength)
                notifyListeners("progress", ret)
            }
            Toast.makeText(context, "Download started...", Toast.LENGTH_SHORT).show()
            // Stored before the download starts. The catch below clears it if starting fails.
            downloadCall = call
            implementation.download(downloadCall ?: call, bridge, downloadProgressListener, onDownloadCallback)
        } catch (exception: Exception) {
            Toast.makeText(context, "Download failed. Please try again", Toast.LENGTH_SHORT).show()
            downloadCall = null;
            call.reject("Error downloading file: " + exception.localizedMessage, exception)
        }
    }


    // Initialize the filesystem implementation
    private lateinit var implementation: FileDownloader
}
