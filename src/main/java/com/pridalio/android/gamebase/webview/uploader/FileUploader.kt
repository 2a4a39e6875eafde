/*
 * Base for the WebView file-chooser handlers: holds the context and the two listeners, resolves
 * the FileProvider authority once at construction, and declares the upload and result methods each
 * subclass implements. onDismiss works on the IO dispatcher and moves files named with imagePrefix
 * out of the app's external pictures directory. On Android 10 and later each file is copied to the
 * gallery and deleted only after a successful copy; on older versions it is only scanned in place.
 * The camera uploader names its captures with the same prefix.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.filechooser.saveFileToGallery
import com.pridalio.android.gamebase.filechooser.scanMediaFile
import com.pridalio.android.gamebase.webview.WebViewActivity
import kotlinx.coroutines.Dispatchers

internal abstract class FileUploader(
    val context: Context,
    val uploadListener: WebViewActivity.UploadListener,
    val permissionErrorListener: WebViewActivity.PermissionErrorListener
) {
    /**
     * Resolved during construction, so the FileProvider must be declared in the manifest;
     * getProviderInfo throws NameNotFoundException otherwise.
     */
    val authority = resolveAuthority(context)

    private fun resolveAuthority(context: Context): String {
        val componentName = ComponentName(context, FileProvider::class.java)
        val info = context.packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA)
        return info.authority
    }

    abstract fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )

    abstract fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    )

    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    // Hands leftover captured images in the app's picture directory over to the media store.
    fun onDismiss(context: Context) {
        Logger.d(tag, "onDismiss()")
        CoroutineLauncher.launch(Dispatchers.IO) {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(tag, "Media not mounted, can not access to External storage.")
                return@launch
            }

            // No pictures directory, or a failed listing, ends the task without doing anything.
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return@launch
            val files = directory.listFiles() ?: return@launch
            val tempFiles = files.filter { it.name.startsWith(imagePrefix) }

            for (temp in tempFiles) {
                // From API 29 a successful copy is followed by deletion, so a failed copy leaves
                // the file to be retried on a later dismiss; below 29 the file stays where it is
                // and is only scanned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (saveFileToGallery(context, temp, authority)) {
                        Logger.d(tag, "Copy to mediaStore success. remove temp file ${temp.name}")
                        temp.delete()
                    }
                } else {
                    temp.scanMediaFile(context)
                }
            }
        }
    }

    companion object {
        const val tag = "FileUploader"
        /**
         * Shared with CameraCaptureUploader so onDismiss finds only its captures in the directory.
         */
        const val imagePrefix = "img_gamebase_"
    }
}
