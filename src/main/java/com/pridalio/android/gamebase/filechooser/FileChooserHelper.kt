package com.pridalio.android.gamebase.filechooser

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies this content Uri into outputUri and returns the number of bytes copied. It returns -1
 * when either stream cannot be opened. Every stream that was opened is closed.
 */
@SuppressLint("Recycle")
@Throws(IOException::class)
fun Uri.copyContentUri(context: Context, outputUri: Uri): Long {
    val contentResolver: ContentResolver = context.applicationContext.contentResolver
    val fileOutputStream: OutputStream? = contentResolver.openOutputStream(outputUri)
    val inputStream: InputStream? = runCatching { contentResolver.openInputStream(this) }
        .onFailure { fileOutputStream?.close() }.getOrThrow()
    // Open input stream and output stream and, if both are valid, copy input to output
    if (inputStream != null) {
        if (fileOutputStream != null) {
            return inputStream.use { input ->
                fileOutputStream.use { output ->
                    input.copyTo(output)
                }
            }
        } else {
            // With no output stream there is nowhere to write, so the input is closed and the call
            // falls through to -1.
            inputStream.close()
        }
    }
    fileOutputStream?.close()
    return -1
}

/**
 * Uri 로부터 local file path를 가져옵니다.
 *
 * @param context 안드로이드 컨텍스트
 * @param uri 안드로이드 Uri
 * @return 로컬 파일의 경로. 실패시 null 을 리턴 합니다.
 */
@Suppress("KDocUnresolvedReference")
fun getFilePathFromUri(context: Context?, uri: Uri?): String? {
    // A null context or uri gives null.
    if (context == null || uri == null) {
        return null
    }

    @Suppress("KDocUnresolvedReference")
    if (DocumentsContract.isDocumentUri(context, uri)) {
        if (isExternalStorageDocument(uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split: Array<String> =
                docId.split(":").toTypedArray()
            // The document id has the form "type:rest", and split[1] assumes a colon is present.
            // Only the primary volume is resolved; other volumes fall through to null.
            val type = split[0]

            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (isDownloadsDocument(uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            // The downloads document id is parsed as a number. A non-numeric id (such as
            // "msf:12" or "raw:/path") gives null.
            val contentUri = ContentUris.withAppendedId(
                "content://downloads/public_downloads".toUri(), id.toLongOrNull() ?: return null
            )

            return queryDataColumn(context, contentUri, null, null)
        } else if (isMediaDocument(uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split: Array<String> =
                docId.split(":").toTypedArray()
            val type = split[0]

            // An unknown media type leaves contentUri null, and queryDataColumn then returns null.
            var contentUri: Uri? = null
            when (type) {
                "image" -> {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }

                "video" -> {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }

                "audio" -> {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
            }

            val selection = "_id=?"
            // split[1] is the row id inside the chosen media collection.
            val selectionArgs = arrayOf(split[1])

            return queryDataColumn(context, contentUri, selection, selectionArgs)
        }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
        return if (isGooglePhotosUri(uri)) {
            // For Google Photos content Uris the last path segment is returned and no query is
            // made.
            uri.lastPathSegment
        } else {
            queryDataColumn(context, uri, null, null)
        }
    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
        // A file Uri already carries its path.
        return uri.path
    }

    return null
}

/**
 * 주어진 Uri와 연관된 파일의 실제 파일 경로를 반환합니다.
 *
 * @param context 애플리케이션의 컨텍스트. ContentResolver를 가져오기 위해 필요합니다.
 * @param uri 데이터 열을 가져오고자 하는 파일의 Uri입니다.
 * @param selection 쿼리에 사용할 선택 절입니다.
 * @param selectionArgs 선택 절에 맞춰 쿼리에 사용할 인자 배열입니다.
 * @return 주어진 Uri와 연관된 파일의 실제 경로를 나타내는 문자열. 파일을 찾을 수 없는 경우 null을 반환합니다.
 *
 * @see ContentResolver.query
 */
private fun queryDataColumn(
    context: Context?,
    uri: Uri?,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    // Only the DATA column is queried, and its value is read from the first row. A null cursor or
    // no rows gives null. The finally block closes the cursor even if getColumnIndexOrThrow
    // throws.
    var cursor: Cursor? = null
    val column = MediaStore.Files.FileColumns.DATA
    val projection = arrayOf(column)

    if (context != null && uri != null) {
        try {
            cursor = context.contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column))
            }
        } finally {
            cursor?.close()
        }
    }
    return null
}

/**
 * Android WebView Accept Types와 FileChooserParams의 Intent 추출 MIME 타입을 통합합니다.
 * 특정 확장자(.hwp)에 대한 처리 및 표준 MIME 타입 매핑을 포함합니다.
 *
 * @param nativeMimeTypes FileChooserParams 로부터 추출된 abstract MimeType 리스트
 * @param webAcceptTypes WebView로부터 넘어온 HTML의 accept 속성으로 전달된 확장명 문자열 배열
 * @return 별칭 처리가 완료된 통합 MimeType 문자열 리스트
 */
fun mergeAcceptedMimeTypes(nativeMimeTypes: Array<String>, webAcceptTypes: Array<String>): List<String> {
    // Order is kept: native types come first, with audio/wav renamed to audio/x-wav, and
    // application/x-hwp is appended last. Duplicates are not removed. Example: ["audio/wav"] with
    // [".hwp"] gives ["audio/x-wav", "application/x-hwp"].
    val mergedList = mutableListOf<String>()

    nativeMimeTypes.forEach {
        val nativeType = when (it) {
            "audio/wav" -> "audio/x-wav"
            else -> it
        }
        mergedList.add(nativeType)
    }

    // The match is exact and case-sensitive, so ".HWP" adds nothing.
    if (webAcceptTypes.contains(".hwp")) {
        mergedList.add("application/x-hwp")
    }

    return mergedList.toList()
}

/**
 * Android MediaScanner 서비스를 사용하여 파일을 스캔합니다.
 *
 * @receiver 스캔할 파일입니다.
 * @param context scan 을 위해 사용할 컨텍스트입니다.
 * @see [MediaScannerConnection.scanFile]
 */
fun File.scanMediaFile(context: Context) {
    // The scan runs asynchronously. Its result arrives in logScanResult, where a null uri means
    // the scan failed.
    MediaScannerConnection.scanFile(
        context,
        arrayOf(toString()),
        null,
        ::logScanResult
    )
}

private fun logScanResult(path: String, uri: Uri?) {
    if (uri != null) {
        Logger.i("CameraCaptureUploader", "Scanned $path -> $uri: Success")
    } else {
        Logger.w("CameraCaptureUploader", "Scanned $path: Failed")
    }
}

/**
 * Inserts a pending MediaStore image entry, copies the file into it through a FileProvider Uri,
 * then clears IS_PENDING. Returns false if the insert gives null, the copy returns -1, or any step
 * throws.
 */
fun saveFileToGallery(context: Context, file: File, fileProviderAuthority: String): Boolean {
    val contentResolver = context.applicationContext.contentResolver
    val imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    val imageDetails = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Images.Media.IS_PENDING, 1)
    }

    val fileUri = contentResolver.insert(imageCollection, imageDetails) ?: return false
    val input = FileProvider.getUriForFile(context, fileProviderAuthority, file) ?: return false

    try {
        val result = input.copyContentUri(context, fileUri)
        if (result < 0) return false
        // The values are cleared so the update changes only IS_PENDING and does not resend
        // DISPLAY_NAME.
        imageDetails.clear()
        imageDetails.put(MediaStore.Images.Media.IS_PENDING, 0)
        contentResolver.update(fileUri, imageDetails, null, null)
    } catch (e: Exception) {
        Logger.w("CameraCaptureUploader", "failed to copy to MediaStore : ${e.message}")
        return false
    }
    return true
}

private fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

private fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.authority
}

private fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}

private fun isGooglePhotosUri(uri: Uri): Boolean {
    return "com.google.android.apps.photos.content" == uri.authority
}

fun resolveFileChooserResult(clipData: ClipData?, resultCode: Int, intent: Intent?): Array<Uri>? {
    return when {
        // ClipData from a multiple selection takes precedence. On that path resultCode is not
        // checked.
        clipData != null -> getUrisFromClipData(clipData)
        else -> parseFileChooserResult(resultCode, intent)
    }
}

private fun parseFileChooserResult(resultCode: Int, intent: Intent?): Array<Uri>? {
    // Below Lollipop no result is parsed and null is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return null
    }

    return WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
}

private fun getUrisFromClipData(clipData: ClipData): Array<Uri> {
    val uris = mutableListOf<Uri>()
    for (i in 0 until clipData.itemCount) {
        val uri = clipData.getItemAt(i).uri
        uris.add(uri)
    }
    return uris.toTypedArray()
}

/**
 * FileChooserParams로 부터 접근 가능한 클라이언트의 MIME 타입 파라미터 리스트를 가져옵니다.
 *
 * <br>
 * 이 메서드는 `acceptTypes`로 제공된 MIME 타입들과 `FileChooserParams.createIntent()` 메서드를 호출하여 생성된 인텐트에 명시된
 * EXTRA_MIME_TYPES를 사용하여 모든 접근 가능한 MIME 타입들을 결정합니다.
 *
 * @param fileChooserParams 클라이언트가 지원하는 가능한 MIME 타입을 쿼리할 `FileChooserParams` 인스턴스.
 * @return FileChooserParams가 지원하는 MIME 타입들의 리스트. 만약 fileChooserParams가 null이거나 유효한 MIME 타입들이 발견되지 않으면 emptyList()를 반환합니다.
 */
fun getAcceptedMimeTypes(fileChooserParams: FileChooserParams?): List<String> {
    // 만약 fileChooserParams가 null인 경우, 지원되는 MIME 타입이 없으므로 emptyList()를 리턴합니다.
    fileChooserParams ?: return emptyList()

    val acceptTypes = fileChooserParams.acceptTypes
    // MIME types from the created intent's EXTRA_MIME_TYPES take priority, and acceptTypes is used
    // only when the intent has none. acceptTypes is always passed as the web list, so the ".hwp"
    // check still sees it.
    val mimeTypes = getMimeTypesFromIntent(fileChooserParams) ?: acceptTypes
    val finalTypes = mimeTypes ?: arrayOf()
    return mergeAcceptedMimeTypes(finalTypes, acceptTypes)
}

private fun getMimeTypesFromIntent(fileChooserParams: FileChooserParams): Array<String>? {
    // 주어진 FileChooserParams를 사용하여 Intent 생성
    val intent: Intent? = fileChooserParams.createIntent()

    // Intent가 null이 아니면, EXTRA_MIME_TYPES에서 문자열 배열 추출
    if (intent != null) {
        return intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
    }

    // Intent가 null이면, null 반환
    return null
}
