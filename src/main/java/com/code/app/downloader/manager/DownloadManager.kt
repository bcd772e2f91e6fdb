package com.code.app.downloader.manager

import android.content.Context
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import app.bridge.DispatchWrapper
import app.compat.DispatchTask
import com.bumptech.glide.Glide
import com.code.app.downloader.DownloadCallback
import com.code.app.downloader.hls.HlsDownloadManager
import com.code.app.downloader.hls.MigrateLegacyDownloadsContinuation
import com.code.app.downloader.hls.RefreshDownloadsContinuation
import com.code.app.downloader.hls.ScheduleHlsTaskContinuation
import com.code.app.downloader.hls.deleteDownload
import com.code.app.downloader.hls.removeDownloadAction
import com.code.app.downloader.hls.renameDownloadFileAction
import com.code.app.downloader.model.DownloadConfig
import com.code.app.downloader.model.DownloadData
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import com.code.app.downloader.model.SortOrder
import com.code.app.safhelper.SafManagerProvider
import com.google.gson.Gson
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Func
import java.io.File
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.RxLogger
import okhttp3.OkHttpClient

/**
 * The download backend behind DownloadClient: plain files go to the engine, HLS streams to
 * [hlsManager]; [downloads] mirrors both for the list, and every status change goes to [listeners].
 */
class DownloadManager {

    interface Listener {
        fun onUpdate(update: DownloadUpdate, extras: Serializable)
        fun onChange(oldUpdate: DownloadUpdate, newUpdate: DownloadUpdate)
        fun onError(fileInfo: FileInfo?, url: String, error: Throwable)
    }

    class HostConfig(var trustedHosts: List<String>? = null)

    lateinit var context: Context
    lateinit var okHttpClient: OkHttpClient
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val listeners: MutableList<Listener> = CopyOnWriteArrayList()
    val downloads: MutableList<DownloadUpdate> = CopyOnWriteArrayList()
    val pendingUpdates: MutableList<DownloadUpdate> = CopyOnWriteArrayList()
    val hlsManager: HlsDownloadManager = HlsDownloadManager.instance
    var engine: Fetch? = null
    var config = DownloadConfig()
    val settings: DownloadConfig get() = config
    val notifier = DownloadNotifier
    val hostConfig = HostConfig()
    var isHlsEnabled = true

    /** True when commands can be carried out: the engine is open, or opened now. */
    fun isRegionDownloadable(): Boolean = !requireEngine().isClosed

    /** The engine that plain downloads are enqueued on. */
    val downloader: Fetch get() = requireEngine()

    fun requireEngine(): Fetch = synchronized(this) {
        engine?.takeUnless { it.isClosed } ?: Fetch(
            context, okHttpClient,
            if (config.isParallelDownload) Downloader.FileDownloaderType.PARALLEL else Downloader.FileDownloaderType.SEQUENTIAL,
            config.maxConcurrent.coerceAtLeast(1)
        ).also { fetch ->
            engine = fetch
            fetch.addListener { onEngineChanged(it) }
        }
    }

    suspend fun initialize() {
        hlsManager.context = context.applicationContext
        if (!hlsManager.initialized) {
            hlsManager.initialized = true
            hlsManager.listeners.add(DownloadStatusReporter(this))
            hlsManager.taskListener = DispatchWrapper(hlsManager, 0)
            hlsManager.openDatabase()
            MigrateLegacyDownloadsContinuation(hlsManager)()
        }
        ManagerInitAction.run(this)
    }

    fun loadPersisted() {
        val file = File(context.filesDir, "download_config.json")
        if (!file.exists()) return
        try {
            file.reader().use { reader -> Gson().fromJson(reader, DownloadConfig::class.java)?.let { config = it } }
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
        hlsManager.maxConcurrent = config.maxConcurrent.coerceAtLeast(1)
        // A changed parallel setting restarts the engine (FetchCallback checks the mode).
        engine?.getDownloads(FetchCallback(this, 2))
    }

    fun ensureFolders() {
        val folder = config.downloadFolder
        if (folder.isNotEmpty()) SafManagerProvider.getInstance(context).ensureFolder(context, File(folder))
    }

    fun refresh() {
        loadPersisted()
        if (!hlsManager.initialized) return fetchAll(true, 0, Int.MAX_VALUE)
        hlsManager.scope.launch { RefreshDownloadsContinuation(hlsManager) { fetchAll(true, 0, Int.MAX_VALUE) }() }
    }

    /** Starts a download of [update]: the server is asked for name and type first. */
    fun download(update: DownloadUpdate) {
        val data = DownloadData.fromDownloadUpdate(update, update.downloadUrl)
        // Pending until the engine or the HLS manager holds it, so that a link failing at the probe can be retried.
        pendingUpdates.add(update)
        requireEngine().getServerResponse(update.downloadUrl, update.headers, ResultCallback(DownloadResultHandler(this, update, data), 0), ResultCallback(DownloadResultHandler(this, update, data), 1))
    }

    /** Downloads [url] into the file [savedAt]; [callback] gets the new entry, or the error. */
    fun fetch(url: String, savedAt: String, callback: (DownloadUpdate, Throwable?) -> Unit) {
        val update = DownloadUpdate()
        update.downloadUrl = url
        update.downloadFile = savedAt
        // Its id until the engine gives it one, so that a link failing at the probe has a row and a retry of its own.
        update.downloadId = "$url|$savedAt".hashCode()
        update.downloadUid = update.downloadId.toString()
        try {
            download(update)
            callback(update, null)
        } catch (e: Throwable) {
            callback(update, e)
        }
    }

    /** Probes [url]; the [FileInfo] is tagged with [id]. */
    fun get(url: String, id: String, callback: DownloadCallback) {
        val handler = DownloadResultHandler(callback, url, this, id)
        requireEngine().getServerResponse(url, null, ResultCallback(handler, 0), ResultCallback(handler, 1))
    }

    fun page(
        showSummary: Boolean, page: Int, size: Int, sort: SortOrder, status: DownloadStatus, fileType: Int,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?
    ) {
        loadPersisted()
        val handler = HlsListHandler(this, callback, showSummary, sort, page, size, status, fileType)
        if (!hlsManager.initialized) {
            handler(emptyList())
            return
        }
        hlsManager.scope.launch {
            // After the HLS actions posted before it; the sync maps the HLS rows itself when it swaps.
            ScheduleHlsTaskContinuation()(hlsManager) { handler(emptyList()) }
        }
    }

    fun loadPage(showSummary: Boolean, page: Int, size: Int, callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?) =
        page(showSummary, page, size, SortOrder.CREATED_DESC, DownloadStatus.UNKNOWN, -1, callback)

    fun fetchAll(showSummary: Boolean, page: Int, size: Int) = loadPage(showSummary, page, size, null)

    private fun isHls(id: Int) = hlsManager.initialized && hlsManager.pendingUpdates.any { it.uid == id }

    fun remove(id: Int) {
        if (isHls(id)) hlsManager.scope.launch { hlsManager.removeDownloadAction(id) } else if (!dropFailed(id, DownloadStatus.REMOVED)) requireEngine().remove(id)
    }

    /** Drops a link that failed before the engine had it (no record, no file); false for any other [id]. */
    private fun dropFailed(id: Int, status: DownloadStatus): Boolean {
        val failed = pendingUpdates.firstOrNull { it.downloadId == id && it.status == DownloadStatus.ERROR } ?: return false
        updateStatus(status, failed)
        return true
    }

    fun clear() {
        for (update in downloads) remove(update.downloadId)
    }

    fun resume(id: Int) {
        if (isHls(id)) hlsManager.enqueueById(id) else requireEngine().resume(id)
    }

    fun pause(id: Int) {
        if (isHls(id)) hlsManager.activeTasks.find { it.downloadId == id }?.startDownload() else requireEngine().pause(id)
    }

    fun retry(id: Int) {
        if (isHls(id)) {
            hlsManager.enqueueById(id)
            return
        }
        // A completed download whose file is gone is enqueued again, any other is retried; a link that
        // failed before the engine had it is queued again and the server is asked anew.
        requireEngine().getDownload(id, Func { download ->
            val update = getDownload(id)
            if (download != null || update == null) DispatchTask(17, QueuedToastCallback(this, id, update), download).run()
            else {
                QueuedToastCallback(this, id, update).call(null)
                this.download(update)
            }
        })
    }

    fun delete(ids: List<Int>) {
        for (id in ids) {
            if (isHls(id)) hlsManager.scope.launch { hlsManager.deleteDownload(id) } else if (!dropFailed(id, DownloadStatus.DELETED)) requireEngine().delete(id)
        }
    }

    /** Clears the failed ones among [ids] from the list (the Export command passes every id). */
    fun exportIds(ids: List<Int>) {
        for (id in ids) if (getDownload(id)?.status == DownloadStatus.ERROR) remove(id)
    }

    /** Copies the finished files of [ids] into the download folder; the entries stay where they are. */

    fun copy(ids: List<Int>) = transfer(ids, false)

    /** Moves the finished files of [ids] into the download folder. */
    fun move(ids: List<Int>) = transfer(ids, true)

    private fun transfer(ids: List<Int>, move: Boolean) {
        val folder = config.downloadFolder.ifEmpty { return }
        scope.launch {
            val sam = SafManagerProvider.getInstance(context)
            for (id in ids) {
                val update = getDownload(id)?.takeIf { it.status == DownloadStatus.COMPLETED } ?: continue
                val target = File(folder, File(update.downloadFile).name).absolutePath
                if (target == update.downloadFile) continue
                try {
                    if (move) {
                        rename(id, target) { _, _ -> }
                    } else {
                        val source = update.downloadFileUri ?: android.net.Uri.fromFile(File(update.downloadFile))
                        val out = sam.createUri(context, target, true) ?: continue
                        context.contentResolver.openInputStream(source)?.use { input ->
                            context.contentResolver.openOutputStream(out)?.use { input.copyTo(it) }
                        }
                    }
                } catch (e: Throwable) {
                    RxLogger.logError(e)
                }
            }
        }
    }

    /** Renames the file of download [id] to the path [newPath]; [callback] gets (old, renamed or null). */
    fun rename(id: Int, newPath: String, callback: (DownloadUpdate?, DownloadUpdate?) -> Unit) {
        val update = getDownload(id)
        val oldPath = update?.downloadFile ?: ""
        if (isHls(id)) {
            val entity = hlsManager.pendingUpdates.first { it.uid == id }
            val done = RenameCallback(callback, update, this, id, oldPath, newPath)
            hlsManager.scope.launch { hlsManager.renameDownloadFileAction(newPath, entity, done, File(entity.file ?: oldPath)) }
            return
        }
        val file = File(newPath)
        requireEngine().renameCompletedDownloadFile(
            id, newPath,
            NewDownloadHandler(file.name, file.absolutePath, this, newPath, callback, update, id),
            RenameFailureCallback(id, callback, this, update, newPath)
        )
    }

    fun getDownload(id: Int): DownloadUpdate? = downloads.firstOrNull { it.downloadId == id } ?: pendingUpdates.firstOrNull { it.downloadId == id }

    fun getSummary(list: List<DownloadUpdate>?): DownloadSummary = summarize(list ?: downloads)

    fun summarize(list: List<DownloadUpdate>): DownloadSummary {
        var completed = 0
        var downloading = 0
        var failed = 0
        var paused = 0
        var bytes = 0L
        var total = 0L
        for (u in list) {
            when (u.status) {
                DownloadStatus.COMPLETED -> completed++
                DownloadStatus.DOWNLOADING, DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.PROCESSING -> downloading++
                DownloadStatus.ERROR -> failed++
                DownloadStatus.PAUSED, DownloadStatus.CANCELLED -> paused++
                else -> {}
            }
            bytes += u.downloadedBytes
            total += u.totalSize
        }
        return DownloadSummary(list.size, completed, downloading, failed, paused, bytes, total)
    }

    /** Shows the summary notification while downloads are under way, and removes it after. */
    fun syncSummary() {
        val active = downloads.any {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.QUEUED || it.status == DownloadStatus.CONNECTING
        }
        if (active && config.isNotificationEnabled) notifier.showSummaryNotification(context, config, downloads.toList())
        else NotificationManagerCompat.from(context).cancel(3495)
    }

    fun save() {
        if (hlsManager.initialized) hlsManager.flushPendingUpdates(null)
    }

    fun isHlsUrl(url: String?, name: String?, mime: String?): Boolean =
        isHlsEnabled && (url?.contains(".m3u8", true) == true || name?.endsWith(".m3u8", true) == true ||
            mime.equals(FileInfo.MIME_HLS_1, true) || mime.equals(FileInfo.MIME_HLS_2, true))

    /** Sets [status] on [update], keeps it in [downloads] and tells the listeners. */
    fun updateStatus(status: DownloadStatus, update: DownloadUpdate) {
        val old = update.status
        update.status = status
        when (status) {
            DownloadStatus.REMOVED, DownloadStatus.DELETED -> {
                downloads.remove(update)
                pendingUpdates.remove(update)
            }
            else -> {
                // By id: a page sync may have put a copy of this entry in its place since it was looked up.
                val at = downloads.indexOfFirst { it.downloadId == update.downloadId }
                if (at < 0) downloads.add(update) else downloads[at] = update
                if (status != DownloadStatus.ERROR) pendingUpdates.removeAll(setOf(update))
            }
        }
        notifyUpdate(status, update)
        if (old != status) {
            when (status) {
                DownloadStatus.COMPLETED -> showCompleted(update)
                DownloadStatus.ERROR -> if (update.downloadUrl.isNotEmpty()) notifier.showFailedNotification(context, config, update)
                else -> {}
            }
            syncSummary()
        } else if (status == DownloadStatus.DOWNLOADING) {
            syncSummary()
        }
    }

    private fun showCompleted(update: DownloadUpdate) {
        if (!config.isNotificationEnabled) return
        NotificationManagerCompat.from(context).cancel(update.downloadId)
        val thumb = update.getThumbOrFallback()
        val title = context.getString(com.code.app.R.string.app_name)
        if (thumb.isNullOrEmpty()) {
            notifier.showCompletedNotification(context, config, update, title, update.downloadTitle, null)
            return
        }
        scope.launch(Dispatchers.Main) {
            Glide.with(context).load(thumb).into(ThumbnailTarget(256, 256, notifier, context, config, update, title, update.downloadTitle))
        }
    }

    fun notifyUpdate(status: DownloadStatus, update: DownloadUpdate) {
        for (listener in listeners) listener.onUpdate(update, status)
    }

    fun notifyChanged() {
        syncSummary()
    }

    fun notifyStatusChanged(id: Int, status: DownloadStatus) {
        getDownload(id)?.let { updateStatus(status, it) }
    }

    fun notifyError(fileInfo: FileInfo?, url: String, error: Throwable) {
        for (listener in listeners) listener.onError(fileInfo, url, error)
    }

    /** Copies an engine change into the matching entry, or reloads the list for a new one. */
    private fun onEngineChanged(download: Download) {
        val update = getDownload(download.id)
        if (update == null) {
            if (download.status != Status.REMOVED && download.status != Status.DELETED) fetchAll(false, 0, Int.MAX_VALUE)
            return
        }
        update.downloadedBytes = download.downloaded
        update.totalSize = download.total
        update.downloadProgress = if (download.total > 0) download.downloaded * 1f / download.total else 0f
        update.downloadedBytesPerSecond = download.downloadedBytesPerSecond
        update.etaInMilliSeconds = download.etaInMilliSeconds
        if (download.status == Status.FAILED) update.error = download.error?.throwable
        updateStatus(toStatus(download.status), update)
    }

    fun release() {
        engine?.close()
        engine = null
    }

    companion object {
        @JvmStatic
        fun reportStatus(manager: DownloadManager, status: DownloadStatus, update: DownloadUpdate?) {
            if (update != null) manager.updateStatus(status, update)
        }

        @JvmStatic
        fun postCompleted(manager: DownloadManager, update: DownloadUpdate) = manager.updateStatus(DownloadStatus.COMPLETED, update)

        /** The engine's status as the app's (Fetch2's order). */
        fun toStatus(status: Status): DownloadStatus = when (status) {
            Status.NONE -> DownloadStatus.UNKNOWN
            Status.QUEUED -> DownloadStatus.QUEUED
            Status.DOWNLOADING -> DownloadStatus.DOWNLOADING
            Status.PAUSED -> DownloadStatus.PAUSED
            Status.COMPLETED -> DownloadStatus.COMPLETED
            Status.CANCELLED -> DownloadStatus.CANCELLED
            Status.FAILED -> DownloadStatus.ERROR
            Status.REMOVED -> DownloadStatus.REMOVED
            Status.DELETED -> DownloadStatus.DELETED
            Status.ADDED -> DownloadStatus.ADDED
        }

        /** The file name the server gives for [url]: Content-Disposition, else the URL's name. */
        @JvmStatic
        fun resolveRedirectUrl(url: String, headers: Map<String, List<String>>): String =
            URLUtil.guessFileName(url, header(headers, "Content-Disposition"), parseContentDisposition(headers))

        /** The MIME type the server gives (Content-Type without parameters). */
        @JvmStatic
        fun parseContentDisposition(headers: Map<String, List<String>>): String =
            header(headers, "Content-Type")?.substringBefore(';')?.trim() ?: ""

        private fun header(headers: Map<String, List<String>>, name: String): String? =
            headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()

        /** The path of a download's file; a content URI is kept as it is. */
        fun fileName(download: Download): String {
            val stored = download.extras.getString("data_file_folder_path", "")
            return stored.ifEmpty { download.file }
        }
    }
}
