package com.code.app.downloader

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import java.io.Serializable
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf

/** Local web server of the download tests: files by path, Range and HEAD, queued status codes, a slow path. */
class TestSite : AutoCloseable {
    val files = ConcurrentHashMap<String, ByteArray>()
    /** Status codes answered in turn (200: the file) before the file itself. */
    val codes = ConcurrentHashMap<String, ArrayDeque<Int>>()
    /** The Range headers received. */
    val ranges = CopyOnWriteArrayList<String>()
    val requests = CopyOnWriteArrayList<String>()
    /** Paths starting with this are sent slowly (not when resumed by an open Range). */
    @Volatile var slowPath: String? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { serve(it) }
        executor = Executors.newCachedThreadPool()
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    private fun serve(ex: HttpExchange) = try {
        val path = ex.requestURI.path.removePrefix("/")
        requests.add(path)
        val code = synchronized(codes) { codes[path]?.removeFirstOrNull() }
        val bytes = files[path]
        if (code != null && code != 200 || bytes == null) {
            ex.sendResponseHeaders(code ?: 404, -1)
        } else {
            val range = ex.requestHeaders.getFirst("Range")
            val from = range?.let { ranges.add(it); it.removePrefix("bytes=").substringBefore('-').toInt() } ?: 0
            val end = range?.substringAfter('-')?.toIntOrNull()?.plus(1) ?: bytes.size
            ex.responseHeaders.add("Content-Type", if (path.endsWith(".m3u8")) "application/vnd.apple.mpegurl" else "application/octet-stream")
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-${end - 1}/${bytes.size}")
            val status = if (range != null) 206 else 200
            if (ex.requestMethod == "HEAD") ex.sendResponseHeaders(status, -1)
            else {
                ex.sendResponseHeaders(status, (end - from).toLong())
                val slow = slowPath?.let { path.startsWith(it) } == true && (range == null || range.endsWith("-").not())
                var i = from
                while (i < end) {
                    val n = minOf(if (slow) 8192 else 65536, end - i)
                    ex.responseBody.write(bytes, i, n)
                    ex.responseBody.flush()
                    i += n
                    if (slow) Thread.sleep(25)
                }
            }
        }
        ex.close()
    } catch (e: Exception) {
        ex.close()
    }

    override fun close() = server.stop(0)

    companion object {
        /** Runs the main looper until [done] holds (or fails after [ms]). */
        fun await(what: String, ms: Long = 20000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + ms
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }

        /** Records the ids of the downloads of [manager] that complete. */
        fun watchCompleted(manager: DownloadManager): MutableSet<Int> {
            val ids = CopyOnWriteArraySet<Int>()
            manager.listeners.add(object : DownloadManager.Listener {
                override fun onUpdate(update: DownloadUpdate, extras: Serializable) {
                    if (update.status == DownloadStatus.COMPLETED) ids.add(update.downloadId)
                }
                override fun onChange(oldUpdate: DownloadUpdate, newUpdate: DownloadUpdate) {}
                override fun onError(fileInfo: FileInfo?, url: String, error: Throwable) {}
            })
            return ids
        }

        /**
         * Waits (at most [ms], without failing) for the completed notifications of [ids]: Glide posts
         * them after loading the thumbnail, and one left pending would reach the next test's app.
         */
        fun settle(app: Context, ids: Collection<Int>, ms: Long = 10000) {
            val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end && !ids.all { nm.getNotification(it)?.channelId == "download_complete" }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        fun bytes(n: Int, seed: Int = 7) = ByteArray(n) { ((it * 31 + seed) % 251).toByte() }
    }
}
