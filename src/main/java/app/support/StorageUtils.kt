package app.support

import alerts.AppDialog
import analytics.AnalyticsConnector
import analytics.AnalyticsConnectorImpl
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.UserManager
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.lifecycle.e0_2
import androidx.room.p_2
import com.code.app.downloader.workder.DownloadWorker
import dialogs.DialogConfig
import encoding.Utf8Encoding
import firebase.FirebaseApp
import app.playback.HlsDownloadFunction
import listeners.ConfigCancelListener
import okhttp3.Headers
import okhttp3.HttpUrl
import plugins.ErrorPlugins
import sorting.PermissionSortKey
import sorting.SortKeyComparator
import app.bytes.BufferedSource
import threads.BlockThread
import transition.ViewGroupSuppressor
import work.RequestSpec
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.TreeSet
import kotlin.math.min

public abstract class StorageUtils {

    abstract fun execute(f: AppLaunchSettings)

    /**
     * Get the names of the properties of the given class.
     *
     * @param type for which the names has to be extracted
     * @return the ordered array of properties
     */
    abstract fun getPropertyNames(type: Class<*>): Array<String?>

    /**
     * Get the reflected getter function of a property.
     *
     * @param type the class which has the property in concern
     * @param field objectified field data for which the getter is required
     * @return the getter method
     */
    abstract fun getAccessorMethod(type: Class<*>, field: Field?): Method?

    /**
     * Returns default constructor of the class.
     *
     * @param type the class to get constructor
     * @return the constructor
     */
    abstract fun getDefaultConstructor(type: Class<*>): Constructor<*>?

    /**
     * Checks the type is supported or not.
     *
     * @param type the class which has to be checked
     * @return if the type is supported.
     */
    abstract fun isTypeSupported(type: Class<*>): Boolean

    /**
     * Returns the maximum size.
     */
    abstract fun getMaxSize(): Long

    /**
     * Executes [execute] safely; anything other than a NullPointerException is
     * wrapped into one, as that is the only exception allowed to escape here.
     */
    fun executeSafely(f: AppLaunchSettings) {
        // Only NullPointerException may leave this method; any other Throwable, Errors included,
        // is reported and then rethrown as a NullPointerException whose cause is the original, so
        // callers must read getCause() to see the real failure.
        try {
            execute(f)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            com.bumptech.glide.f_2.y(e)
            ErrorPlugins.onError(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }

    }

    companion object {

        // Cleared once the layout suppression call turns out to be missing on older platforms
        @JvmField
        var legacyCallSupported = true

        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            // On Q and later the call is made directly. Below Q it is tried until the first
            // NoSuchMethodError, which clears legacyCallSupported so every later call on that
            // process does nothing.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    ViewGroupSuppressor.suppressLayout(group, suppress)

                }
                legacyCallSupported -> {
                    try {
                        ViewGroupSuppressor.suppressLayout(group, suppress)
                    } catch (e: NoSuchMethodError) {
                        legacyCallSupported = false
                    }

                }
            }
        }

        /**
         * Creates and starts a new named Thread.
         *
         * @param namePrefix     The name for the thread, or null to keep the default
         * @param priority       Priority for the thread, or -1 to use default
         * @param runnable       The block to run in the thread
         */
        @JvmStatic
        fun startNamedThread(
            namePrefix: String? = null,
            priority: Int = -1,
            runnable: () -> Unit
        ) {
            val newThread = BlockThread(runnable, 3)
            // Only positive values are applied, so -1 and 0 both keep the thread's default
            // priority.
            if (priority > 0) {
                newThread.priority = priority
            }
            // A null name keeps the thread's default name.
            if (namePrefix != null) {
                newThread.setName(namePrefix)
            }
            return newThread.start()
        }

        @JvmStatic
        fun rethrowInstantiationFailure(
            callingClazz: Class<*>,
            ex: ReflectiveOperationException
        ): Nothing {
            // Returns Nothing, so each catch branch that calls it ends there.
            throw RuntimeException("Unable to instantiate GlideModule implementation for $callingClazz", ex)
        }

        @JvmStatic
        fun parseVaryFields(headers: Headers): Set<String> {
            var result: MutableSet<String>? = null
            val size = headers.size
            for (i in 0 until size) {
                if (!"Vary".equals(headers.name(i), ignoreCase = true)) {
                    continue
                }
                val value = headers.value(i)
                if (result == null) {
                    // Created only when a Vary header exists, so responses without one share the
                    // empty set. Case-insensitive ordering merges "Accept" and "accept" into one
                    // entry, e.g. "Vary: Accept-Encoding, User-Agent" gives {Accept-Encoding,
                    // User-Agent}.
                    result = TreeSet(String.CASE_INSENSITIVE_ORDER)
                }
                for (varyField in value.split(",")) {
                    result.add(varyField.trim())
                }
            }
            return result ?: emptySet<String>()
        }

        @JvmStatic
        fun createDialog(
            context: Context,
            @StyleRes themeResId: Int?,
            builderAction: DialogConfig.() -> Unit
        ): AppDialog {
            // The theme wrapper is applied only when a theme is given; otherwise the dialog uses
            // the caller's context theme.
            val ctx = if (themeResId != null) ContextThemeWrapper(context, themeResId) else context

            val b = DialogConfig(ctx)
            b.builderAction()

            with(b.builder) {
                when {
                    // A resource id takes precedence over the plain value for title, message and
                    // view alike.
                    b.titleRes != null -> params.title = params.context.getText(b.titleRes!!.toInt())
                    b.title != null -> setTitle(b.title)
                }

                when {
                    b.messageRes != null -> params.message = params.context.getText(b.messageRes!!.toInt())
                    b.message != null -> params.message = b.message
                }

                when {
                    b.viewRes != null -> {
                        // The view is cleared so only the layout resource is inflated.
                        params.view = null
                        params.viewLayoutResId = b.viewRes!!.toInt()
                    }
                    b.view != null -> setView(b.view)
                }

                params.cancelable = b.cancelable
                // The cancel listener is installed on every dialog, whatever the config sets.
                params.onCancelListener = ConfigCancelListener(b, 1)
            }

            return b.builder.create().also { alertDialog ->
                // Touch the decor view so the dialog window is set up before it is returned
                alertDialog.window?.decorView
            }
        }

        /**
         * Runs the given label through the database with the download function.
         */
        @JvmStatic
        suspend fun p_2.withTransaction(label: String) {
            c(label, HlsDownloadFunction(9))
        }

        @JvmStatic
        fun findStorageRootFor(context: Context, path: String): String? {
            val primaryRoot = Environment.getExternalStorageDirectory().absolutePath
            // The primary root is checked before secondary roots; a path under none of them gives
            // null.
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
            var cursor: Cursor? = null
            val column = MediaStore.MediaColumns.DATA
            val projection = arrayOf(
                column
            )
            try {
                cursor = context.contentResolver.query(
                    uri!!, projection, selection, selectionArgs,
                    null
                )
                // Only the first row is read; a null cursor, no rows or any thrown error,
                // including a null uri, gives null, and the cursor is closed in every case.
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } catch (ignored: Throwable) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.f()
            } finally {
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
            var path: String? = ""
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (uri.authority == "com.android.externalstorage.documents") {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A document id looks like "primary:DCIM/a.jpg": the text before the first
                    // colon names the volume and the last piece is the path inside it, so this
                    // gives type "primary" and subPath "/DCIM/a.jpg".
                    val split = docId.split(":").toTypedArray()
                    val type = split.getOrElse(0) { "" }
                    val relativePath = if (split.isEmpty()) null else split[split.size - 1]
                    val subPath = "/" + (relativePath ?: "")
                    when {
                        type.equals("primary", ignoreCase = true) -> return toAbsolutePath(
                            Environment.getExternalStorageDirectory().absolutePath + subPath
                        )
                        type.equals("home", ignoreCase = true) -> return toAbsolutePath(
                            Environment.getExternalStorageDirectory().absolutePath + "/Documents" + subPath
                        )
                    }
                    // A secondary root matches when one of its path segments equals the volume id,
                    // e.g. type "1234-5678" matches "/storage/1234-5678".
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
                        // No break here, so when several volumes share the UUID the last one in
                        // map iteration order wins.
                        for ((key, value) in pathToUuid) {
                            if (type.equals(value, ignoreCase = true)) {
                                path = key
                            }
                        }
                    }
                    val resolvedPath = if (path.isNullOrEmpty()) {
                        try {
                            // System.getenv returns null for an unset variable, which concatenates
                            // as the text "null", so that candidate fails the exists check and the
                            // next one is tried.
                            val secondaryStorage = System.getenv("SECONDARY_STORAGE") + subPath
                            val emulatedStorage = System.getenv("EXTERNAL_STORAGE") + subPath
                            when {
                                File(secondaryStorage).exists() -> secondaryStorage
                                File(emulatedStorage).exists() -> emulatedStorage
                                else -> ""
                            }
                        } catch (ignored: Throwable) {
                            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                            ""
                        }
                    } else {
                        toAbsolutePath(
                            "$path$subPath"
                        )
                    }
                    // Every branch above signals failure with "", which is turned into null here.
                    return if (resolvedPath != "") resolvedPath else null
                } else if (uri.authority == "com.android.providers.downloads.documents") {
                    val id = DocumentsContract.getDocumentId(uri)
                    // An empty id skips every downloads branch, so the method ends with null.
                    if (!TextUtils.isEmpty(id)) {
                        // The virtual "downloads" root maps straight to the Download folder of
                        // primary storage.
                        if (id == "downloads") {
                            return (Environment.getExternalStorageDirectory().absolutePath
                                    + "/Download")
                        }
                        // A "raw:" id already carries the file path, e.g.
                        // "raw:/storage/emulated/0/Download/a.pdf".
                        if (id.startsWith("raw:")) {
                            return id.replace("raw:".toRegex(), "")
                        }
                        return if (TextUtils.isDigitsOnly(id)) {
                            val contentUriPrefixesToTry = arrayOf(
                                "content://downloads/public_downloads",
                                "content://downloads/my_downloads"
                            )
                            val fileId = id.toLong()
                            var result: String? = null
                            // Public downloads are tried first; the first provider that returns a
                            // non-empty path wins, and an empty result from both becomes null.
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
                            // The value of this branch is the URI path with the "/document/raw:"
                            // and "raw:" prefixes stripped.
                            var uriPath = uri.path
                            uriPath = uriPath!!.replace("^/document/raw:".toRegex(), "")
                            uriPath.replace("^raw:".toRegex(), "")
                        }
                    }
                } else if (uri.authority == "com.android.providers.media.documents") {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // A media id looks like "image:42"; the prefix chooses the collection and the
                    // number is matched against _id.
                    val split = docId.split(":").toTypedArray()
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
                    return copyUriToCacheFile(context, uri)
                }
            } else {
                if ("content".equals(uri.scheme, ignoreCase = true)) {
                    // This authority's last path segment is returned as the path itself.
                    return if ("com.google.android.apps.photos.content" == uri.authority)
                        uri.lastPathSegment
                    else if (isGoogleDriveUri(uri))
                        copyUriToCacheFile(context, uri)
                    else if (Build.VERSION.SDK_INT == 24) {
                        // copy the content into the files directory and use that path
                        var cursor: Cursor? = null
                        try {
                            cursor = context.contentResolver.query(uri, null, null, null, null)
                            cursor ?: return null
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                            cursor.moveToFirst()
                            val name = cursor.getString(nameIndex)
                            val size = cursor.getLong(sizeIndex).toString()
                            // Only the last segment of the display name is used, so the copy is
                            // written directly in filesDir and replaces any earlier copy of the
                            // same name.
                            val file = File(context.filesDir, File(name).name)
                            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                            val outputStream = FileOutputStream(file)
                            var read: Int
                            val maxBufferSize = 1 * 1024 * 1024
                            val bytesAvailable: Int = inputStream.available()

                            // Buffer is at most 1 MiB and at least 8 KiB, e.g. available() of 0
                            // gives 8192 and 5 MB gives 1,048,576; available() only sizes the
                            // buffer, and the loop still reads to end of stream.
                            val bufferSize = min(bytesAvailable, maxBufferSize).coerceAtLeast(8 * 1024)
                            val buffers = ByteArray(bufferSize)
                            while (inputStream.read(buffers).also { read = it } != -1) {
                                outputStream.write(buffers, 0, read)
                            }

                            inputStream.close()
                            outputStream.close()
                            path = file.path

                            path
                        } catch (e: Exception) {
                            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                            null
                        } finally {
                            cursor?.close()
                        }
                    } else {
                        getDataColumn(context, uri, null, null)
                    }

                } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
            }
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
                // Same copy as the API 24 path but into cacheDir; a file of the same name is
                // replaced, and any exception makes the method return null.
                val file = File(context.cacheDir, File(name).name)
                val inputStream = context.contentResolver.openInputStream(uri) ?: return null
                val outputStream = FileOutputStream(file)

                val maxBufferSize = 1 * 1024 * 1024
                val bytesAvailable = inputStream.available()
                val bufferSize = minOf(bytesAvailable, maxBufferSize).coerceAtLeast(8 * 1024)
                val buffers = ByteArray(bufferSize)
                while (true) {
                    val read = inputStream.read(buffers)
                    if (read == -1) break
                    outputStream.write(buffers, 0, read)
                }

                inputStream.close()
                outputStream.close()
                return file.path
            } catch (e: Exception) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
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
                    // Cache dirs under the primary root are left out, so only secondary volumes
                    // are returned, in the order the platform lists them.
                    if (!sdRoot.startsWith(mainStorageRoot)) {
                        //is external sd card.
                        externalList.add(externalCacheDir)
                    }
                }
            }

            // Grab the root directories of all external secondary storages
            for (externalDir in externalList) {
                // Keeps the text before "/Android", e.g.
                // "/storage/1234-5678/Android/data/pkg/cache" becomes "/storage/1234-5678".
                val externalStorageRoot = externalDir.path.split("/Android")[0]
                storageRoots.add(externalStorageRoot)
            }
            return storageRoots
        }

        @JvmStatic
        fun splitPathAndName(path: String): Pair<String, String> {
            // "/a/b/c.txt" gives ("/a/b", "c.txt"), "c.txt" gives ("/", "c.txt"), and "" or "/"
            // gives ("", ""); the directory never ends with a separator.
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
                // A failing reflective lookup on one volume is swallowed so the remaining volumes
                // are still mapped; keys are paths and values UUIDs.
                try {
                    val volumeClass = storageVolume.javaClass
                    val getPath = volumeClass.getMethod("getPath")
                    //invocation method get path
                    val path = getPath.invoke(storageVolume) as? String ?: continue
                    hashMap[path] = uuid
                } catch (ignored: Throwable) {
                    io.reactivex.rxjava3.internal.operators.observable.a_2.q()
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
            // Returns a sorted copy; the platform list is not reordered in place.
            val uriPermissions = context.contentResolver.persistedUriPermissions
            return uriPermissions.sortedWith(SortKeyComparator(PermissionSortKey(0), 0))
        }

        @JvmStatic
        fun splitRelativePath(storagePath: String, path: String): Pair<Any, String> {

            val segments = splitPathSegments(storagePath)

            if (segments.isEmpty()) {
                return Pair("", "")
            }

            // A single segment is returned as the name with an empty remainder.
            if (segments.size == 1) {
                return Pair(segments[0], "")
            }

            val name1 = segments[segments.size - 1]
            // Precondition: path starts with storagePath. The remainder is cut by length alone,
            // e.g. storagePath "/storage/1234-5678" and path "/storage/1234-5678/Music/a.mp3" give
            // ("1234-5678", "/Music/a.mp3").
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
            // Empty pieces from leading, trailing or doubled separators are dropped, so "//a///b/"
            // gives [a, b].
            rawArray.forEach { if (!TextUtils.isEmpty(it)) dst.add(it) }
            return dst
        }

        @JvmStatic
        fun isGoogleDriveUri(uri: Uri): Boolean {
            return "com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority
        }

        @JvmStatic
        fun isUserUnlocked2(context: Context): Boolean {
            return context.getSystemService(UserManager::class.java).isUserUnlocked
        }

        @JvmStatic
        fun hashUrl(url: HttpUrl): String {
            // The digest is MD5 over the UTF-8 bytes, written as 32 lowercase hex characters.
            return Utf8Encoding.encodeUtf8(url.i).digest("MD5").hex()
        }

        @JvmStatic
        fun logEventToAnalytics(data: Bundle?, s: String) {
            try {
                // Without a default FirebaseApp the event is dropped with a log line instead of
                // throwing.
                FirebaseApp.getInstance()
            } catch (e: IllegalStateException) {
                Log.e(
                        "FirebaseMessaging",
                    "Default FirebaseApp has not been initialized. Skip logging event to GA."
                )
                return
            }

            val bundle: Bundle = data ?: Bundle()
            val analyticsBundle = Bundle()
            val collapseKey = bundle.getString("google.c.a.c_id")
            // Campaign id and name are copied when present even if empty, while label and channel
            // below need a non-empty value.
            if (collapseKey != null) {
                analyticsBundle.putString("_nmid", collapseKey)
            }
            val compositeCampaign = bundle.getString("google.c.a.c_l")
            if (compositeCampaign != null) {
                analyticsBundle.putString("_nmn", compositeCampaign)
            }
            val messageLabel = bundle.getString("google.c.a.m_l")
            if (!TextUtils.isEmpty(messageLabel)) {
                analyticsBundle.putString("label", messageLabel)
            }
            val messageChannel = bundle.getString("google.c.a.m_c")
            if (!TextUtils.isEmpty(messageChannel)) {
                analyticsBundle.putString("message_channel", messageChannel)
            }
            val topic = bundle.getString("from")
            // only topic senders are logged
            if (topic != null && topic.startsWith("/topics/")) {
                analyticsBundle.putString("_nt", topic)
            }
            val analyticsTimestamp = bundle.getString("google.c.a.ts")
            if (analyticsTimestamp != null) {
                // A timestamp that is not an int is left out with a warning and the rest of the
                // event is still logged.
                try {
                    analyticsBundle.putInt("_nmt", Integer.parseInt(analyticsTimestamp))
                } catch (e: NumberFormatException) {
                    Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e)
                }

            }
            val useDeviceTime =
                if (bundle.containsKey("google.c.a.udt")) bundle.getString("google.c.a.udt") else null
            if (useDeviceTime != null) {
                try {
                    analyticsBundle.putInt("_ndt", Integer.parseInt(useDeviceTime))
                } catch (e: NumberFormatException) {
                    Log.w(
                        "FirebaseMessaging",
                        "Error while parsing use_device_time in GCM event",
                        e
                    )
                }

            }
            val payloadType = if (com.google.android.exoplayer2.source.hls.n_2.s(bundle)) "display" else "data"
            // The payload type is attached only to the "_nr" and "_nf" events.
            if ("_nr" == s || "_nf" == s) {
                analyticsBundle.putString("_nmc", payloadType)
            }

            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                Log.d(
                    "FirebaseMessaging",
                    "Logging to scion event=" + s + " scionPayload=" + analyticsBundle
                )
            }

            val analyticsConnector = FirebaseApp.getInstance().get(AnalyticsConnector::class.java)

            // A null connector means the analytics library is absent; the event is then dropped
            // with a warning.
            if (analyticsConnector != null) {
                (analyticsConnector as AnalyticsConnectorImpl).logEvent("fcm", s, analyticsBundle)
            } else {
                Log.w(
                    "FirebaseMessaging",
                    "Unable to log event: analytics library is missing"
                )
            }
        }

        /**
         * Creates a new [LinkedHashMap] with the specified [capacity], sized to hold
         * that many elements before it resizes or requires reallocation of its underlying table.
         */
        @JvmStatic
        fun <K, V> newLinkedHashMapWithCapacity(capacity: Int): LinkedHashMap<K, V> {
            return LinkedHashMap(
                when {
                    capacity < 3 -> capacity + 1
                    // Sizes the table for the default 0.75 load factor, e.g. capacity 10 gives (10
                    // / 0.75) + 1 = 14.33, truncated to 14; capacity 2 gives 3 and 0 gives 1. Any
                    // capacity below -1 yields a negative initial capacity, which LinkedHashMap
                    // rejects.
                    capacity < INT_MAX_POWER_OF_TWO -> ((capacity / 0.75F) + 1.0F).toInt()
                    else -> Int.MAX_VALUE // any large value
                }
            )
        }


        /**
         * Convert a give path to the real absolute path.
         *
         * @param path
         * @return real absolute path
         */
        @JvmStatic
        fun toAbsolutePath(path: String): String {
            // Resolves a relative path against the working directory; ".." is not collapsed and
            // links are not followed.
            return File(path).absolutePath
        }

        @JvmStatic
        fun instantiateModule(glideModuleClazzName: String) {
            var glideModule: Any? = null
            val glideModuleClazz: Class<*>
            try {
                glideModuleClazz = Class.forName(glideModuleClazzName)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }

            try {
                // Requires a no-argument constructor; a constructor that throws is wrapped through
                // InvocationTargetException.
                val constructor = glideModuleClazz.getDeclaredConstructor()
                glideModule = constructor.newInstance()
            } catch (e: InstantiationException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: IllegalAccessException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: NoSuchMethodException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            } catch (e: InvocationTargetException) {
                rethrowInstantiationFailure(glideModuleClazz, e)
            }

            throw RuntimeException("Expected instanceof GlideModule, but found: $glideModule")
        }

        /**
         * Reads a non-negative decimal int followed by the end of the line.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun BufferedSource.readJsonInt(): Int {
            val result: Int
            try {
                val d = readDecimalLong()
                val readLong = readUtf8LineStrict(Long.MAX_VALUE)
                // Accepts 0 through Int.MAX_VALUE with nothing else on the line, e.g. "42\n" gives
                // 42 while "42x\n" throws "expected an int but was \"42x\"".
                if (d < 0L || d > Int.MAX_VALUE.toLong() || readLong.isNotEmpty()) {
                    throw IOException("expected an int but was \"$d$readLong\"")
                }
                result = d.toInt()
            } catch (e: NumberFormatException) {
                throw IOException(e.message)
            }
            return result
        }

        @JvmStatic
        fun isAnalyticsEvent(intent: Intent?): Boolean =
            intent != null && ACTION_DIRECT_BOOT_REMOTE_INTENT != intent.action && intent.extras != null && "1" == intent.extras!!.getString(
                "google.c.a.e"
            )


        /**
         * Enqueues the download worker as expedited work that requires a network connection.
         */
        @JvmStatic
        fun enqueueDownloadWorker(context: Context) {
            val networkRequest = androidx.work.impl.utils.h_2(null)
            // 2: required network type
            val constraint = androidx.work.d_2(
                networkRequest, 2, false, false, false, false, -1L, -1L,
                LinkedHashSet<Any>().toSet()
            )

            val builder = e0_2(DownloadWorker::class.java)
            val workSpec = builder.E as RequestSpec
            workSpec.expedited = true
            workSpec.outOfQuotaPolicy = 1
            workSpec.constraints = constraint

            // enqueue a new one
            val oneTimeWorkRequest = builder.e()
            androidx.work.impl.p_2.c(context).b("file_downloader", oneTimeWorkRequest)

        }

    }

}

/**
 * Largest power of two that fits in an Int.
 */
internal const val INT_MAX_POWER_OF_TWO: Int = Int.MAX_VALUE / 2 + 1

internal const val ACTION_DIRECT_BOOT_REMOTE_INTENT = "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT"
