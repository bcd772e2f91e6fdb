// Stand-in for the Fetch2 download engine (com.tonyodev.fetch2), which no registry here serves.
// Only the members the app calls, written from its callers: downloads run over OkHttp, resume
// with a Range request, and the records live in a small SQLite table so they survive restarts.
package com.tonyodev.fetch2

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request as HttpRequest
import org.json.JSONObject

/** Fetch2's status order; the app maps the ordinals. */
enum class Status { NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED }

enum class NetworkType { ALL, WIFI_ONLY }

enum class Priority { LOW, NORMAL, HIGH }

enum class EnqueueAction { UPDATE_ACCORDINGLY, REPLACE_EXISTING }

/** An engine failure; [throwable] is the cause. */
class Error(val throwable: Throwable?)

/** What to download ([url]) and where ([file]: a path or a content/file URI string). */
open class Request(val url: String, val file: String) {
    val id: Int = 31 * url.hashCode() + file.hashCode()
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    var enqueueAction: EnqueueAction = EnqueueAction.UPDATE_ACCORDINGLY
    var extras: Extras = Extras()
    val headers: MutableMap<String, String> = LinkedHashMap()

    fun addHeader(key: String, value: String) { headers[key] = value }
}

/** One stored download. */
interface Download {
    val id: Int
    val url: String
    val file: String
    val status: Status
    val downloaded: Long
    val total: Long
    val downloadedBytesPerSecond: Long
    val etaInMilliSeconds: Long
    val created: Long
    val extras: Extras
    val error: Error?
    /** A request equal to the one stored, for re-enqueueing or changing extras. */
    val request: Request
}

/** Called on the main thread after every change of a download. */
fun interface FetchListener {
    fun onChanged(download: Download)
}

/**
 * fileDownloaderType is only kept: every download here is one sequential stream, even for
 * PARALLEL, which Fetch2 splits into byte ranges fetched at the same time.
 */
class Fetch(
    context: Context,
    private val client: OkHttpClient,
    val fileDownloaderType: Downloader.FileDownloaderType,
    private val concurrentLimit: Int,
    namespace: String = "LibGlobalFetchLib"
) {
    private class Info(
        override val id: Int, override val url: String, override var file: String,
        var priority: Priority, var networkType: NetworkType, val headers: Map<String, String>,
        override var extras: Extras, override val created: Long
    ) : Download {
        override var status = Status.ADDED
        override var downloaded = 0L
        override var total = -1L
        override var downloadedBytesPerSecond = 0L
        override var etaInMilliSeconds = -1L
        override var error: Error? = null
        @Volatile var stop: Status? = null
        override val request: Request
            get() = Request(url, file).also { r ->
                r.priority = priority; r.networkType = networkType; r.extras = extras
                headers.forEach { (k, v) -> r.addHeader(k, v) }
            }
    }

    private val appContext = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val lock = Any()
    private val infos = LinkedHashMap<Int, Info>()
    private val running = HashSet<Int>()
    private val listeners = ArrayList<FetchListener>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val db = object : SQLiteOpenHelper(appContext, "$namespace.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE requests (_id INTEGER PRIMARY KEY, _url TEXT NOT NULL, _file TEXT NOT NULL, " +
                    "_status INTEGER NOT NULL, _downloaded INTEGER NOT NULL, _total INTEGER NOT NULL, " +
                    "_created INTEGER NOT NULL, _priority INTEGER NOT NULL, _network_type INTEGER NOT NULL, " +
                    "_headers TEXT, _extras TEXT, _error TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    @Volatile
    var isClosed = false
        private set

    init {
        db.readableDatabase.rawQuery("SELECT * FROM requests ORDER BY _created", null).use { c ->
            while (c.moveToNext()) {
                val headers = HashMap<String, String>()
                c.getString(c.getColumnIndexOrThrow("_headers"))?.let { j ->
                    val o = JSONObject(j); for (k in o.keys()) headers[k] = o.getString(k)
                }
                val info = Info(
                    c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("_url")),
                    c.getString(c.getColumnIndexOrThrow("_file")),
                    Priority.values()[c.getInt(c.getColumnIndexOrThrow("_priority"))],
                    NetworkType.values()[c.getInt(c.getColumnIndexOrThrow("_network_type"))], headers,
                    Extras.fromJSONString(c.getString(c.getColumnIndexOrThrow("_extras"))),
                    c.getLong(c.getColumnIndexOrThrow("_created"))
                )
                info.status = Status.values()[c.getInt(c.getColumnIndexOrThrow("_status"))]
                // A download cut off by a close or a process death is queued again.
                if (info.status == Status.DOWNLOADING) info.status = Status.QUEUED
                info.downloaded = c.getLong(c.getColumnIndexOrThrow("_downloaded"))
                info.total = c.getLong(c.getColumnIndexOrThrow("_total"))
                c.getString(c.getColumnIndexOrThrow("_error"))?.let { info.error = Error(IOException(it)) }
                infos[info.id] = info
            }
        }
        startNext()
    }

    fun addListener(listener: FetchListener) { synchronized(lock) { listeners.add(listener) } }

    fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?) = work(func2) {
        val info = synchronized(lock) {
            val old = infos[request.id]
            if (old != null && request.enqueueAction == EnqueueAction.UPDATE_ACCORDINGLY) {
                if (old.status != Status.COMPLETED && old.id !in running) old.status = Status.QUEUED
                old
            } else {
                old?.stop = Status.REMOVED
                Info(request.id, request.url, request.file, request.priority, request.networkType,
                    HashMap(request.headers), request.extras, System.currentTimeMillis()).also {
                    it.status = Status.QUEUED
                    infos[it.id] = it
                }
            }
        }
        changed(info)
        post { func?.call(request) }
        startNext()
    }

    fun getDownloads(func: Func<List<Download>>) = work(null) {
        val list: List<Download> = synchronized(lock) { ArrayList(infos.values) }
        post { func.call(list) }
    }

    fun getDownload(id: Int, func: Func<Download?>) = work(null) {
        val info = synchronized(lock) { infos[id] }
        post { func.call(info) }
    }

    fun pause(id: Int) = work(null) {
        val info = synchronized(lock) { infos[id] } ?: return@work
        synchronized(lock) {
            if (info.id in running) info.stop = Status.PAUSED
            else if (info.status == Status.QUEUED || info.status == Status.ADDED) info.status = Status.PAUSED
            else return@work
        }
        if (info.stop == null) changed(info)
    }

    fun resume(id: Int) = requeue(id, null, null, Status.PAUSED, Status.ADDED)

    /**
     * Fetch2's retry takes failed or cancelled downloads; this one also restarts a paused
     * download.
     */
    fun retry(id: Int, func: Func<Download>?, func2: Func<Error>?) =
        requeue(id, func, func2, Status.FAILED, Status.CANCELLED, Status.PAUSED)

    private fun requeue(id: Int, func: Func<Download>?, func2: Func<Error>?, vararg from: Status) = work(func2) {
        val info = synchronized(lock) { infos[id] } ?: throw IOException("request_does_not_exist")
        val queued = synchronized(lock) {
            (info.status in from && info.id !in running).also { if (it) { info.status = Status.QUEUED; info.error = null } }
        }
        if (queued) changed(info)
        post { func?.call(info) }
        startNext()
    }

    fun remove(id: Int) = drop(id, Status.REMOVED)

    /** Like [remove], and the file goes too. */
    fun delete(id: Int) = drop(id, Status.DELETED)

    private fun drop(id: Int, status: Status) = work(null) {
        val info = synchronized(lock) {
            val info = infos.remove(id) ?: return@work
            if (info.id in running) info.stop = status
            info
        }
        db.writableDatabase.delete("requests", "_id = ?", arrayOf(id.toString()))
        if (status == Status.DELETED) deleteFile(info.file)
        info.status = status
        post { synchronized(lock) { ArrayList(listeners) }.forEach { it.onChanged(info) } }
    }

    fun replaceExtras(id: Int, extras: Extras, func: Func<Download>?, func2: Func<Error>?) = work(func2) {
        val info = synchronized(lock) { infos[id] } ?: throw IOException("request_does_not_exist")
        info.extras = extras
        changed(info)
        post { func?.call(info) }
    }

    /** Renames the file of a completed download to [newFileName] (a path; a document keeps only its name). */
    fun renameCompletedDownloadFile(id: Int, newFileName: String, func: Func<Download>?, func2: Func<Error>?) = work(func2) {
        val info = synchronized(lock) { infos[id] } ?: throw IOException("request_does_not_exist")
        if (info.status != Status.COMPLETED) throw IOException("cannot rename file associated with incomplete download")
        val uri = Uri.parse(info.file)
        info.file = when (uri.scheme) {
            "content" -> DocumentsContract.renameDocument(appContext.contentResolver, uri, File(newFileName).name)?.toString()
                ?: throw IOException("failed_to_rename_file")
            else -> {
                val from = if (uri.scheme == "file") File(uri.path!!) else File(info.file)
                val to = File(newFileName)
                if (to.exists() || !from.renameTo(to)) throw IOException("failed_to_rename_file")
                if (uri.scheme == "file") Uri.fromFile(to).toString() else to.absolutePath
            }
        }
        changed(info)
        post { func?.call(info) }
    }

    /** Opens [url] and answers with the status, length and headers, without reading the body. */
    fun getServerResponse(url: String, headers: Map<String, String>?, func: Func<Downloader.Response>, func2: Func<Error>?) = work(func2) {
        val builder = HttpRequest.Builder().url(url)
        headers?.forEach { (k, v) -> builder.header(k, v) }
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val result = Downloader.Response(response.code, response.body?.contentLength() ?: -1L, response.headers.toMultimap())
            post { func.call(result) }
        }
    }

    /** Stops every download (they resume when an engine opens the records again) and frees the engine. */
    fun close() {
        synchronized(lock) {
            if (isClosed) return
            isClosed = true
            infos.values.filter { it.id in running }.forEach { it.stop = Status.QUEUED }
        }
        executor.shutdown()
        Thread { executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS); db.close() }.start()
    }

    private fun work(onError: Func<Error>?, block: () -> Unit) {
        // Fetch2 throws a FetchException from the call itself once closed; here the error reaches
        // onError on the main thread, and a call with no onError does nothing.
        if (isClosed) {
            post { onError?.call(Error(IllegalStateException("Fetch is closed"))) }
            return
        }
        executor.execute {
            try {
                block()
            } catch (t: Throwable) {
                post { onError?.call(Error(t)) }
            }
        }
    }

    private fun post(block: () -> Unit) { main.post(block) }

    private fun changed(info: Info) {
        if (isClosed) return
        val values = ContentValues().apply {
            put("_id", info.id); put("_url", info.url); put("_file", info.file); put("_status", info.status.ordinal)
            put("_downloaded", info.downloaded); put("_total", info.total); put("_created", info.created)
            put("_priority", info.priority.ordinal); put("_network_type", info.networkType.ordinal)
            put("_headers", JSONObject(info.headers as Map<*, *>).toString()); put("_extras", info.extras.toJSONString())
            put("_error", info.error?.throwable?.toString())
        }
        synchronized(lock) { if (infos[info.id] !== info) return }
        db.writableDatabase.insertWithOnConflict("requests", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        post { synchronized(lock) { ArrayList(listeners) }.forEach { it.onChanged(info) } }
    }

    private fun startNext() {
        val next = synchronized(lock) {
            if (isClosed || running.size >= concurrentLimit) return
            // Wi-Fi is checked only when a download is picked: nothing here watches the network,
            // so a WIFI_ONLY download waits until another call runs startNext, and one already
            // running goes on after Wi-Fi is lost, unlike Fetch2, which tracks network changes.
            infos.values.filter { it.status == Status.QUEUED && it.id !in running && networkAllows(it) }
                .sortedWith(compareByDescending<Info> { it.priority }.thenBy { it.created })
                .take(concurrentLimit - running.size)
                .onEach { running.add(it.id); it.stop = null }
        }
        next.forEach { info -> executor.execute { run(info) } }
    }

    private fun networkAllows(info: Info): Boolean {
        if (info.networkType != NetworkType.WIFI_ONLY) return true
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    private fun run(info: Info) {
        try {
            info.status = Status.DOWNLOADING
            info.error = null
            val uri = Uri.parse(info.file)
            val localFile = when (uri.scheme) { null, "" -> File(info.file); "file" -> File(uri.path!!); else -> null }
            // A local file tells how much is already there; a document keeps the stored count.
            if (localFile != null) info.downloaded = if (localFile.exists()) localFile.length() else 0L
            changed(info)
            val builder = HttpRequest.Builder().url(info.url)
            info.headers.forEach { (k, v) -> builder.header(k, v) }
            if (info.downloaded > 0) builder.header("Range", "bytes=${info.downloaded}-")
            client.newCall(builder.build()).execute().use { response ->
                if (response.code == 416 && info.total > 0 && info.downloaded >= info.total) return@use
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${info.url}")
                val append = response.code == 206
                if (!append) info.downloaded = 0L
                val length = response.body!!.contentLength()
                info.total = if (length < 0) -1L else info.downloaded + length
                openOutput(localFile, uri, append).use { out ->
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    var mark = System.currentTimeMillis()
                    var markBytes = info.downloaded
                    while (true) {
                        if (info.stop != null) return@use
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        info.downloaded += n
                        val now = System.currentTimeMillis()
                        // Progress is reported every 500 ms, a fixed interval here; Fetch2 takes
                        // it from its configuration.
                        if (now - mark >= 500) {
                            info.downloadedBytesPerSecond = (info.downloaded - markBytes) * 1000 / (now - mark)
                            info.etaInMilliSeconds = if (info.total > 0 && info.downloadedBytesPerSecond > 0)
                                (info.total - info.downloaded) * 1000 / info.downloadedBytesPerSecond else -1L
                            mark = now
                            markBytes = info.downloaded
                            changed(info)
                        }
                    }
                }
            }
            val stop = info.stop
            info.downloadedBytesPerSecond = 0L
            if (stop == null) {
                if (info.total < 0) info.total = info.downloaded
                info.etaInMilliSeconds = 0L
                info.status = Status.COMPLETED
            } else if (stop == Status.PAUSED || stop == Status.QUEUED) {
                info.status = stop
            }
        } catch (t: Throwable) {
            info.downloadedBytesPerSecond = 0L
            info.status = if (info.stop == Status.PAUSED) Status.PAUSED else Status.FAILED
            if (info.status == Status.FAILED) info.error = Error(t)
        } finally {
            synchronized(lock) { running.remove(info.id) }
            if (info.stop != Status.REMOVED && info.stop != Status.DELETED && info.stop != Status.QUEUED) changed(info)
            startNext()
        }
    }

    private fun openOutput(localFile: File?, uri: Uri, append: Boolean): OutputStream {
        if (localFile != null) {
            localFile.parentFile?.mkdirs()
            return FileOutputStream(localFile, append)
        }
        return appContext.contentResolver.openOutputStream(uri, if (append) "wa" else "wt")
            ?: throw IOException("Could not open $uri")
    }

    private fun deleteFile(file: String) {
        val uri = Uri.parse(file)
        try {
            when (uri.scheme) {
                null, "" -> File(file).delete()
                "file" -> File(uri.path!!).delete()
                else -> DocumentsContract.deleteDocument(appContext.contentResolver, uri)
            }
        } catch (ignored: Exception) {
        }
    }
}
