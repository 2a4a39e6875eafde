/*
 * Takes a photo with the device camera for a WebView file-chooser request and returns its content
 * URI through the chooser callback. upload checks for a camera, then either prepares a target file
 * in the app's external pictures directory and starts the capture activity, or asks for the CAMERA
 * permission; onRequestPermissionsResult then resumes the same path. onActivityResult delivers the
 * prepared URI on success, or null plus deletion of the target file on cancellation.
 * filePathCallback, photoUri and photoFile carry state between these calls, so upload must run
 * before either result method.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.permission.PermissionRequester
import com.pridalio.android.gamebase.webview.WebViewActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CameraCaptureUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * Stored in upload because a granted permission later has to answer this same chooser request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var photoUri: Uri? = null
    /**
     * Kept alongside photoUri so a cancelled capture can delete its target; otherwise
     * FileUploader.onDismiss would later treat it as a leftover capture by its prefix.
     */
    private var photoFile: File? = null

    override fun upload(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // Without any camera, the error is reported with FEATURE_CAMERA_ANY and the chooser is
        // closed before any state is stored.
        if (!hasCamera()) {
            Logger.d(TAG, "CAMERA not exist")
            permissionErrorListener.onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            cancelUpload(filePathCallback)
            return
        }

        Logger.d(TAG, "CameraCaptureUploader.upload()")
        this.filePathCallback = filePathCallback

        if (hasCameraPermission(activity)) {
            photoUri = createPhotoUri(activity)
            // createPhotoUri returns null when external storage is not mounted, so no camera is
            // started without an output target.
            if (photoUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                cancelUpload(filePathCallback)
                return
            }

            launchCamera(activity, photoUri)
        } else {
            // From API 23 the permission is requested at runtime with request code 10, and the
            // chooser stays pending until onRequestPermissionsResult answers it; on older versions
            // a missing permission cannot be granted here, so it is reported and the chooser
            // closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    10
                )
            } else {
                permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
                cancelUpload(filePathCallback)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // 38602 is the code launchCamera starts the capture with; results for any other code are
        // left alone.
        if (requestCode != 38602) {
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            // data is not read because the camera writes to the EXTRA_OUTPUT URI, so the answer is
            // the URI prepared before launch.
            if (photoUri == null) {
                filePathCallback?.onReceiveValue(null)
            } else {
                filePathCallback?.onReceiveValue(arrayOf(photoUri!!))
            }

            uploadListener.onUploadFinished()
        } else {
            // The target is removed on cancellation so onDismiss does not later hand an unwanted
            // or empty image to the media store.
            cancelUpload(filePathCallback)
            Logger.d(TAG, "Upload cancel. remove temp file $photoUri")
            photoFile?.delete()
            photoFile = null
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 10 is the request code used in upload.
        if (requestCode != 10) {
            return
        }

        if (isPermissionGranted(grantResults)) {
            Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")
            photoUri = createPhotoUri(activity)
            // As in upload, no camera starts without a file to write to.
            if (photoUri == null) cancelUpload(filePathCallback) else launchCamera(activity, photoUri)
        } else {
            permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
            cancelUpload(filePathCallback)
        }
    }

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first entry is checked because just CAMERA is requested; an empty array counts
        // as denied.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    // Permission is treated as available when the app does not declare it at all.
    private fun hasCameraPermission(context: Context): Boolean {
        return when {
            !PermissionsUtil.containsPermission(context, Manifest.permission.CAMERA) -> {
                true
            }

            PermissionsUtil.isPermissionGranted(context, Manifest.permission.CAMERA) -> {
                true
            }

            else -> false
        }
    }

    private fun hasCamera(): Boolean {
        // FEATURE_CAMERA_ANY is present for a front, back or external camera.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    private fun createPhotoUri(context: Context): Uri? {
        // The name is imagePrefix plus a timestamp in yyyyMMdd_HHmmss form, so captures in the
        // same second get the same name; Locale.US keeps the digits Latin on any device locale.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = imagePrefix + timeStamp + ".jpg"

        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }

        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File(storageDir, imageFileName)
        Logger.d(TAG, "create File ${imageFile.absolutePath}")
        // Recorded before the URI is built so cancellation in onActivityResult deletes this exact
        // file.
        photoFile = imageFile
        // Uses the authority resolved in FileUploader, so the camera app gets a content URI rather
        // than a raw file path.
        return FileProvider.getUriForFile(context, authority, imageFile)
    }

    private fun launchCamera(activity: Activity, photoUri: Uri?) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Without these grants the camera app could not write the image to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        activity.startActivityForResult(takePictureIntent, 38602)
    }

    companion object {
        const val TAG = "CameraCaptureUploader"
    }
}
