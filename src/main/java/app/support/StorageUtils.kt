/*
 * Static helpers for dialogs, storage paths and background downloads, kept on the companion so
 * every helper is called without an instance and holds no state between calls. The main flow is
 * getPathFromUri, which picks a strategy from the URI's kind and authority. External-storage
 * document ids are resolved against the primary root, the volume roots from
 * getExternalStorageRoots and the path-to-UUID map from getVolumeUuidByPath. Download and media
 * documents, and most other content URIs, are resolved by querying the _data column through
 * getDataColumn. The remaining content URIs are copied into an app-private directory, and the
 * copy's path is returned.
 */
package app.support

import android.content.ContentUris
import android.content.Context
import android.content.UriPermission
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.code.app.downloader.workder.DownloadWorker
import dialogs.DialogConfig
import listeners.ConfigCancelListener
import logging.RxLogger
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

public abstract class StorageUtils {

    companion object {
        /**
         * Builds an AlertDialog from a DialogConfig filled in by the caller's receiver lambda, and
         * shows it before returning it, so the returned dialog is already visible.
         */
        @JvmStatic
        fun createDialog(
            context: Context,
            themeResId: Int?,
            builderAction: DialogConfig.() -> Any?
        ): AlertDialog {
            // With a null theme the caller's context, and so its theme, is used unchanged.
            val ctx = if (themeResId != null) ContextThemeWrapper(context, themeResId) else context

            val b = DialogConfig(ctx)
            // The lambda must run before the fields are read below, because it is what sets them;
            // its return value is ignored.
            b.builderAction()

            with(b.builder) {
                when {
                    // In each pair the resource id takes precedence over the direct value; when
                    // neither is set the builder is left untouched for that property.
                    b.titleRes != null -> setTitle(b.titleRes!!.toInt())
                    b.title != null -> setTitle(b.title)
                }

                when {
                    b.messageRes != null -> setMessage(b.messageRes!!.toInt())
                    b.message != null -> setMessage(b.message)
                }

                when {
                    b.viewRes != null -> setView(b.viewRes!!.toInt())
                    b.view != null -> setView(b.view)
                }

                // The cancelable flag is always copied from the config, so its default in
                // DialogConfig applies when the lambda leaves it alone.
                setCancelable(b.cancelable)
                setOnCancelListener(ConfigCancelListener(b, 1))
            }

            return b.builder.create().also { alertDialog ->
                // Touch the decor view so the dialog window is set up before it is shown
                alertDialog.window?.decorView
                alertDialog.show()
            }
        }

        /**
         * The result is a raw string-prefix match, not a path-segment match, and the primary root
         * is tried before secondary roots. For example, "/storage/1234-ABCD/Music/a.mp3" with
         * secondary root "/storage/1234-ABCD" returns that root. It returns null when no root
         * prefixes the path.
         */
        @JvmStatic
        fun findStorageRootFor(context: Context, path: String): String? {
            val primaryRoot = Environment.getExternalStorageDirectory().absolutePath
            if (path.startsWith(primaryRoot)) {
                return primaryRoot
            }
            for (secondaryRoot in getExternalStorageRoots(context)) {
                if (path.startsWith(secondaryRoot)) {
                    return secondaryRoot
                }
            }
            return null
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param context The context.
         * @param uri The Uri to query.
         * @param selection (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        @JvmStatic
        fun getDataColumn(
            context: Context, uri: Uri?, selection: String?,
            selectionArgs: Array<String?>?
        ): String? {
            // Only the first row of the result is read, and only the _data column is projected.
            var cursor: Cursor? = null
            val column = MediaStore.MediaColumns.DATA
            val projection = arrayOf(
                column
            )
            try {
                // A null uri makes the !! throw inside the try, so it is logged and the method
                // returns null like any other failure.
                cursor = context.contentResolver.query(
                    uri!!, projection, selection, selectionArgs,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } catch (ignored: Throwable) {
                RxLogger.logError(ignored)
            } finally {
                // The finally block closes the cursor on every path, including the early return of
                // the column value.
                cursor?.close()
            }
            return null
        }

        /**
         * Get value of file path, use this method can get path even the document
         * URI
         *
         * @param context
         * @param uri
         * @return the file path, or null if it could not be resolved
         */
        @JvmStatic
        fun getPathFromUri(context: Context, uri: Uri): String? {
            // Starts as an empty string so the isNullOrEmpty checks below treat "no volume matched
            // yet" and null alike.
            var path: String? = ""
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (uri.authority == "com.android.externalstorage.documents") {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A document id such as "primary:Download/a.txt" gives type "primary" and
                    // relativePath "Download/a.txt". An id without a colon yields one element,
                    // which is then both the type and the relative path.
                    val split = docId.split(":").toTypedArray()
                    val type = split.getOrElse(0) { "" }
                    val relativePath = if (split.isEmpty()) null else split[split.size - 1]
                    val subPath = "/" + (relativePath ?: "")
                    when {
                        type.equals("primary", ignoreCase = true) -> return toAbsolutePath(
                            Environment.getExternalStorageDirectory().absolutePath + subPath
                        )
                        // The "home" type maps to the Documents folder of primary storage.
                        type.equals("home", ignoreCase = true) -> return toAbsolutePath(
                            Environment.getExternalStorageDirectory().absolutePath + "/Documents" + subPath
                        )
                    }
                    // A secondary root matches when any of its path segments equals the type,
                    // ignoring case. For example, type "1234-ABCD" matches "/storage/1234-ABCD".
                    for (sdDir in getExternalStorageRoots(context)) {
                        val segments = sdDir.split(File.separator)
                        if (segments.any { it.equals(type, ignoreCase = true) }) {
                            path = sdDir
                            break
                        }
                    }
                    if (path.isNullOrEmpty()) {
                        // removable volumes such as USB OTG are matched by their UUID
                        val pathToUuid = getVolumeUuidByPath(context)
                        // The loop does not break, so if several paths carry the same UUID, the
                        // last one in the map's iteration order wins.
                        for ((key, value) in pathToUuid) {
                            if (type.equals(value, ignoreCase = true)) {
                                path = key
                            }
                        }
                    }
                    val resolvedPath = if (path.isNullOrEmpty()) {
                        try {
                            // These environment candidates are used only when the combined file
                            // exists; otherwise the result stays empty.
                            val secondaryStorage = System.getenv("SECONDARY_STORAGE") + subPath
                            val emulatedStorage = System.getenv("EXTERNAL_STORAGE") + subPath
                            when {
                                File(secondaryStorage).exists() -> secondaryStorage
                                File(emulatedStorage).exists() -> emulatedStorage
                                else -> ""
                            }
                        } catch (ignored: Throwable) {
                            RxLogger.logError(ignored)
                            ""
                        }
                    } else {
                        toAbsolutePath(
                            "$path$subPath"
                        )
                    }
                    // An empty result is turned into null, so callers only need to test for null.
                    return if (resolvedPath != "") resolvedPath else null
                } else if (uri.authority == "com.android.providers.downloads.documents") {
                    val id = DocumentsContract.getDocumentId(uri)
                    if (!TextUtils.isEmpty(id)) {
                        // The id "downloads" denotes the Downloads folder itself, not a file
                        // inside it.
                        if (id == "downloads") {
                            return (Environment.getExternalStorageDirectory().absolutePath
                                    + "/Download")
                        }
                        // A "raw:" id carries the file path directly. The regex replace removes
                        // every occurrence of the prefix, not just the leading one.
                        if (id.startsWith("raw:")) {
                            return id.replace("raw:".toRegex(), "")
                        }
                        return if (TextUtils.isDigitsOnly(id)) {
                            // Numeric ids are looked up in each downloads collection in turn; the
                            // first non-empty _data wins. If both lookups are empty or null, the
                            // result is null.
                            val contentUriPrefixesToTry = arrayOf(
                                "content://downloads/public_downloads",
                                "content://downloads/my_downloads"
                            )
                            val fileId = id.toLong()
                            var result: String? = null
                            for (contentUriPrefix in contentUriPrefixesToTry) {
                                val contentUri = ContentUris.withAppendedId(
                                    Uri.parse(contentUriPrefix),
                                    fileId
                                )
                                result = getDataColumn(context, contentUri, null, null)
                                if (result?.isNotEmpty() == true) {
                                    break
                                }
                            }
                            result?.takeIf { it.isNotEmpty() }
                        } else {
                            // Other ids fall back to the URI path with a leading "/document/raw:"
                            // stripped, then a leading "raw:". The second replace produces the
                            // returned value.
                            var uriPath = uri.path
                            uriPath = uriPath!!.replace("^/document/raw:".toRegex(), "")
                            uriPath.replace("^raw:".toRegex(), "")
                        }
                    }
                } else if (uri.authority == "com.android.providers.media.documents") {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    // A media id such as "image:42" gives type "image" and row id "42", which is
                    // bound to "_id=?". Types other than image, video and audio query the Files
                    // collection on the external volume.
                    val type = split[0]
                    var contentUri: Uri?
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
                        else -> contentUri = MediaStore.Files.getContentUri("external")
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf<String?>(
                        split[1]
                    )
                    return getDataColumn(context, contentUri, selection, selectionArgs)
                } else if (isGoogleDriveUri(uri)) {
                    // For these authorities the content is copied into the cache directory, and
                    // the copy's path is returned.
                    return copyUriToCacheFile(context, uri)
                }
            } else {
                // Content URIs that are not documents are handled by authority first, then by
                // platform level.
                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // For this authority the last path segment is returned as is, without querying
                    // the provider.
                    return if ("com.google.android.apps.photos.content" == uri.authority)
                        uri.lastPathSegment
                    else if (isGoogleDriveUri(uri))
                        copyUriToCacheFile(context, uri)
                    else if (Build.VERSION.SDK_INT == 24) {
                        // copy the content into the files directory and use that path
                        var cursor: Cursor? = null
                        try {
                            cursor = context.contentResolver.query(uri, null, null, null, null)
                            // A null cursor returns null straight away; the finally block still
                            // runs but has nothing to close.
                            cursor ?: return null
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                            cursor.moveToFirst()
                            val name = cursor.getString(nameIndex)
                            val size = cursor.getLong(sizeIndex).toString()
                            val file = File(context.filesDir, File(name).name)
                            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                            inputStream.use {
                                FileOutputStream(file).use { outputStream ->
                                    var read: Int
                                    val maxBufferSize = 1 * 1024 * 1024
                                    val bytesAvailable: Int = inputStream.available()

                                    // available() is only an estimate, so it is clamped to between
                                    // 8 KiB and 1 MiB. An estimate of 0 gives 8192 bytes, and 5 MB
                                    // gives 1048576. The loop reads until -1 regardless of the
                                    // buffer size.
                                    val bufferSize = min(bytesAvailable, maxBufferSize).coerceAtLeast(8 * 1024)
                                    val buffers = ByteArray(bufferSize)
                                    while (inputStream.read(buffers).also { read = it } != -1) {
                                        outputStream.write(buffers, 0, read)
                                    }
                                }
                            }
                            path = file.path

                            path
                        } catch (e: Exception) {
                            RxLogger.logError(e)
                            null
                        } finally {
                            cursor?.close()
                        }
                    } else {
                        // All other content URIs are resolved by asking the provider for its _data
                        // column.
                        getDataColumn(context, uri, null, null)
                    }

                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    // File URIs already carry the path.
                    return uri.path
                }
            }
            // Reached for document URIs with an unhandled authority, for an empty downloads id,
            // and for schemes other than content and file.
            return null
        }

        @JvmStatic
        fun copyUriToCacheFile(context: Context, uri: Uri): String? {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                val name = cursor.getString(nameIndex)
                val size = cursor.getLong(sizeIndex).toString()
                val file = File(context.cacheDir, File(name).name)
                val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                inputStream.use {
                    FileOutputStream(file).use { outputStream ->
                        val maxBufferSize = 1 * 1024 * 1024
                        val bytesAvailable = inputStream.available()
                        // The buffer size is clamped to between 8 KiB and 1 MiB, as in
                        // getPathFromUri.
                        val bufferSize = minOf(bytesAvailable, maxBufferSize).coerceAtLeast(8 * 1024)
                        val buffers = ByteArray(bufferSize)
                        while (true) {
                            val read = inputStream.read(buffers)
                            if (read == -1) break
                            outputStream.write(buffers, 0, read)
                        }
                    }
                }
                return file.path
            } catch (e: Exception) {
                RxLogger.logError(e)
            } finally {
                cursor?.close()
            }
            return null
        }

        @JvmStatic
        fun getExternalStorageRoots(context: Context): ArrayList<String> {
            val storageRoots = ArrayList<String>()
            val mainStorageRoot = Environment.getExternalStorageDirectory().absolutePath

            // getExternalCacheDirs() returns the external cache directories of all available volumes
            val externalCacheDirs = context.getExternalCacheDirs()
            val externalList = ArrayList<File>()
            for (externalCacheDir in externalCacheDirs) {
                // We are only interested in external secondary sd cards, skip primary folder
                if (externalCacheDir != null) {
                    val sdRoot = externalCacheDir.absolutePath
                    if (!sdRoot.startsWith(mainStorageRoot)) {
                        //is external sd card.
                        externalList.add(externalCacheDir)
                    }
                }
            }

            // Grab the root directories of all external secondary storages
            for (externalDir in externalList) {
                // Keeps the part before the first "/Android". For example,
                // "/storage/1234-ABCD/Android/data/pkg/cache" becomes "/storage/1234-ABCD".
                val externalStorageRoot = externalDir.path.split("/Android")[0]
                storageRoots.add(externalStorageRoot)
            }
            return storageRoots
        }

        @JvmStatic
        fun splitPathAndName(path: String): Pair<String, String> {
            val segments = splitPathSegments(path)
            if (segments.isEmpty()) {
                return Pair("", "")
            }

            if (segments.size < 2) {
                return Pair(File.separator, segments.last())
            }

            val pathSegments = segments.dropLast(1)

            return Pair(
                File.separator + TextUtils.join(
                    File.separator,
                    pathSegments
                ), segments.last()
            )
        }

        @JvmStatic
        fun getVolumeUuidByPath(context: Context): HashMap<String, String> {
            //result is hashMap
            val hashMap = HashMap<String, String>()
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            //use storageManager.getStorageVolumes() and reflect get path and uuid
            val volumes = storageManager.storageVolumes
            for (storageVolume in volumes) {
                //get uuid from SDK StorageVolume method
                val uuid = storageVolume.uuid ?: continue
                try {
                    val volumeClass = storageVolume.javaClass
                    val getPath = volumeClass.getMethod("getPath")
                    //invocation method get path
                    val path = getPath.invoke(storageVolume) as? String ?: continue
                    hashMap[path] = uuid
                } catch (ignored: Throwable) {
                    RxLogger.logError(ignored)
                }

            }
            return hashMap
        }

        /**
         * Returns the sorted list of Storage Access Framework URI permissions currently
         * granted to this application.
         *
         * @param context
         * @return the sorted permissions
         */
        @JvmStatic
        fun listPersistedUriPermissions(context: Context): List<UriPermission> {
            val uriPermissions = context.contentResolver.persistedUriPermissions
            return uriPermissions.sortedBy { it.persistedTime }
        }

        @JvmStatic
        fun splitRelativePath(storagePath: String, path: String): Pair<Any, String> {

            val segments = splitPathSegments(storagePath)

            if (segments.isEmpty()) {
                return Pair("", "")
            }

            if (segments.size == 1) {
                return Pair(segments[0], "")
            }

            val name1 = segments[segments.size - 1]
            val name2 = if (path.length > storagePath.length) {
                path.substring(storagePath.length)
            } else {
                ""
            }

            return Pair(name1, name2)
        }

        @JvmStatic
        fun splitPathSegments(path: String): ArrayList<String> {
            val rawArray = path.split(File.separator)
            val dst = ArrayList<String>()
            rawArray.forEach { if (!TextUtils.isEmpty(it)) dst.add(it) }
            return dst
        }

        @JvmStatic
        fun isGoogleDriveUri(uri: Uri): Boolean {
            return "com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority
        }

        /**
         * Convert a give path to the real absolute path.
         *
         * @param path
         * @return real absolute path
         */
        @JvmStatic
        fun toAbsolutePath(path: String): String {
            return File(path).absolutePath
        }

        /**
         * Enqueues the download worker as expedited work that requires a network connection.
         */
        @JvmStatic
        fun enqueueDownloadWorker(context: Context) {
            // The worker needs a connected network.
            val constraint = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // The request is expedited. Once the app's expedited quota is used up, it runs as
            // ordinary work instead of being rejected, and it still waits for a connected network.
            val request = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setConstraints(constraint)
                .build()

            // A downloader that is already queued or running keeps working through the queue.
            WorkManager.getInstance(context).enqueueUniqueWork("file_downloader", ExistingWorkPolicy.KEEP, request)
        }

    }

}
