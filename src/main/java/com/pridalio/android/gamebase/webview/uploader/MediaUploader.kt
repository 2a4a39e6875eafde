/*
 * Lets the user pick existing files for a WebView file-chooser request. upload builds the intent
 * from FileChooserParams and adds the accepted MIME types, then starts either that intent or an
 * ACTION_OPEN_DOCUMENT fallback, depending on photo picker availability, both with request code
 * 38601. onActivityResult converts the returned data into URIs for the callback, or answers null
 * when nothing was chosen. No permission is requested, so onRequestPermissionsResult does nothing.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.filechooser.getAcceptedMimeTypes
import com.pridalio.android.gamebase.filechooser.resolveFileChooserResult
import com.pridalio.android.gamebase.webview.WebViewActivity

internal class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept after upload so createDocumentIntent can copy the MIME types already put on it.
     */
    private var intent: Intent? = null

    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        Logger.d(TAG, "MediaUploader.upload()")
        this.filePathCallback = filePathCallback
        intent = fileChooserParams?.createIntent()

        val mimeTypes = getAcceptedMimeTypes(fileChooserParams)
        // An empty list adds no extra, leaving the intent as createIntent produced it.
        if (mimeTypes.isNotEmpty()) {
            intent?.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }

        // The photo picker decides the route: with it the chooser intent is used as built, without
        // it a generic document picker is started instead.
        val available = ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)
        if (available) {
            Logger.i(TAG, "photoPicker is available.")
            activity.startActivityForResult(intent, 38601)
        } else {
            Logger.i(TAG, "photoPicker not available.")
            activity.startActivityForResult(createDocumentIntent(), 38601)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // 38601 differs from the camera code 38602, so each uploader reacts only to its own
        // results.
        if (requestCode != 38601) {
            return
        }

        // RESULT_OK without data is handled like a cancellation.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // clipData, set when several items were chosen, is passed together with the whole
            // intent.
            val resultUris = resolveFileChooserResult(data.clipData, resultCode, data)

            filePathCallback?.onReceiveValue(resultUris)
            uploadListener.onUploadFinished()
        } else {
            cancelUpload(filePathCallback)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) = Unit

    /**
     * Answering null ends the WebView's pending chooser request with no file.
     */
    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    // Fallback document picker that keeps the MIME types of the chooser intent.
    private fun createDocumentIntent(): Intent {
        // Read from the field before the local intent below shadows it.
        val previousAcceptTypes = intent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The broad type is narrowed by EXTRA_MIME_TYPES when the copied array is not empty.
            type = "*/*"
        }

        if (previousAcceptTypes != null && previousAcceptTypes.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, previousAcceptTypes)
        }

        return intent
    }

    companion object {
        const val TAG = "MediaUploader"
    }
}
