/*
 * Wraps a download manager obtained from ClientProvider behind one command entry point and relays
 * its reports to optional listener lambdas on the main thread. Construction binds at once: bind
 * fetches the manager, registers the inner listener and drains any commands queued while unbound.
 * dispatchCommand maps each DownloadCommand variant to manager calls, and the branches that do not
 * return early end by enqueueing the storage download worker. release marks the client stopped
 * under the shared lock, unregisters the listener, clears the lambdas and cancels the scope, after
 * which commands are ignored.
 */
package com.code.app.downloader

import android.annotation.SuppressLint
import android.content.Context
import android.os.DeadObjectException
import android.os.Parcel
import callbacks.CommandCallback
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.FileInfo
import command.DownloadCommand
import extensions.summary
import download.RenameRequest
import logging.RxLogger
import java.io.Serializable
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import paging.PageListener
import app.support.StorageUtils

class DownloadClient(@field:SuppressLint("StaticFieldLeak") val context: Context) {
    /**
     * Every listener delivery is launched in this scope, so the lambdas run on the main thread;
     * release cancels it, dropping deliveries not yet run.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Lambdas are read when a delivery runs, not when the report arrives, so one set or cleared in
     * between decides whether the report is seen; a null lambda drops it.
     */
    var updateListener: ((update: DownloadUpdate, extras: Serializable) -> Unit)? = null

    var changeListener: ((oldUpdate: DownloadUpdate, newUpdate: DownloadUpdate) -> Unit)? = null
    var errorListener: ((fileInfo: FileInfo) -> Unit)? = null
    var summaryListener: ((summary: DownloadSummary) -> Unit)? = null
    /**
     * The same instance is checked with indexOf in bind and removed in release, so it is
     * registered at most once.
     */
    val listener: DownloadListener = DownloadListener()
    var pageListener: PageListener? = null

    private lateinit var downloadManager: DownloadManager

    /**
     * Holds commands dispatched before bind completes, in arrival order.
     */
    private val pendingCommands: LinkedBlockingQueue<DownloadCommand> = LinkedBlockingQueue()

    /**
     * A second call returns at once, so the manager lookup and listener registration happen once
     * per client.
     */
    fun bind() {
        if (bound) return
        downloadManager = ClientProvider.getDownloadManager(context)
        val listeners = downloadManager.listeners
        // Register the listener once, and only while downloads are available.
        if (downloadManager.isRegionDownloadable() && listeners.indexOf(listener) == -1) {
            listeners.add(listener)
        }
        // bound must be true before the drain: each drained command goes through dispatchCommand,
        // which would otherwise queue it again and call bind recursively.
        bound = true
        // The drain holds the lock that release takes, so a release either waits for queued
        // commands to finish or, if it comes first, leaves them in the queue unrun.
        synchronized(lock) {
            if (!stopped) {
                while (pendingCommands.size != 0) {
                    val command = pendingCommands.poll()
                    if (command != null) dispatchCommand(command)
                }
            }
        }
    }

    private var bound = false

    private var stopped = false

    /**
     * The manager call runs on the caller's thread; only listener delivery moves to the main
     * thread. A DeadObjectException drops the command without enqueueing the worker.
     */
    fun dispatchCommand(command: DownloadCommand) {
        if (stopped) return  // Already released, ignore a stray command.
        if (!bound) {
            try {
                pendingCommands.put(command)
            } catch (e: InterruptedException) {
                RxLogger.logError(e)
            }
            bind()
            return
        }
        try {
            when (command) {
                is DownloadCommand.Get -> {
                    val downloadId = command.id
                    // Get passes command.uid as the url and command.id as the download id, which
                    // the callback also receives with this client.
                    val callback = DownloadCallback(0, this, downloadId)
                    val url = command.uid
                    downloadManager.get(url, downloadId, callback)
                    return
                }

                is DownloadCommand.Fetch -> {
                    // Fetch reads its url from id and the save location from uid, the reverse of
                    // Get.
                    val url = command.id
                    val savedAt = command.uid
                    downloadManager.fetch(url, savedAt, CommandCallback(this, 1))
                    return
                }

                is DownloadCommand.Summary -> {
                    // The summary is computed on the calling thread; only the listener call is
                    // posted.
                    val downloadSummary = downloadManager.summary()
                    scope.launch { summaryListener?.invoke(downloadSummary) }
                    return
                }

                is DownloadCommand.Page -> {
                    val page = command.page
                    // Pages are always 20 entries and command.count is passed as the refresh
                    // argument. Page has no return, so the worker is enqueued right after the
                    // request is handed to the manager.
                    val size = 20
                    val sortOrder = command.sortOrder
                    val filterByStatus = command.filterByStatus
                    val refresh = command.count
                    downloadManager.page(false, page, size, sortOrder, filterByStatus, refresh) { downloadList, summary ->
                        scope.launch { pageListener?.invoke(downloadList, page, summary.count, summary) }
                    }
                }

                is DownloadCommand.Remove -> downloadManager.remove(command.id)

                is DownloadCommand.Clear -> {
                    downloadManager.clear()
                    return
                }

                is DownloadCommand.Resume -> {
                    downloadManager.resume(command.id)
                    return
                }

                is DownloadCommand.ResumeAll -> {
                    // The bulk branches ResumeAll, Batch, PauseAll, Cancel, Stop, Export and
                    // CopyAll do nothing when the region is not downloadable; ResumeAll resumes
                    // every known download, Batch only the ids given.
                    if (!downloadManager.isRegionDownloadable()) return
                    for (c in downloadManager.downloads) {
                        downloadManager.resume(c.downloadId)
                    }
                    return
                }

                is DownloadCommand.Batch -> {
                    if (!downloadManager.isRegionDownloadable()) return
                    for (id in command.ids) {
                        downloadManager.resume(id)
                    }
                    return
                }

                is DownloadCommand.Pause -> downloadManager.pause(command.id)

                is DownloadCommand.PauseAll -> if (downloadManager.isRegionDownloadable()) for (c in downloadManager.downloads) {
                    downloadManager.pause(c.downloadId)
                }

                is DownloadCommand.Cancel -> if (downloadManager.isRegionDownloadable()) for (id in command.ids) {
                    downloadManager.pause(id)
                }

                is DownloadCommand.Retry -> downloadManager.retry(command.id)

                is DownloadCommand.Stop -> if (downloadManager.isRegionDownloadable()) for (id in command.ids) {
                    downloadManager.retry(id)
                }

                is DownloadCommand.Delete -> {
                    downloadManager.delete(command.ids)
                    return
                }

                is DownloadCommand.Save -> {
                    downloadManager.exportIds(command.ids)
                    return
                }

                is DownloadCommand.Export -> {
                    if (!downloadManager.isRegionDownloadable()) return
                    // Export gathers the id of every known download for the same exportIds call
                    // Save makes with explicit ids; with no downloads the list is empty.
                    val list = ArrayList<Int>()
                    for (c in downloadManager.downloads)
                        list.add(c.downloadId)
                    downloadManager.exportIds(list)
                    return
                }

                is DownloadCommand.Move -> {
                    downloadManager.move(command.ids)
                    return
                }

                is DownloadCommand.CopyAll -> {
                    if (!downloadManager.isRegionDownloadable()) return
                    val list = ArrayList<Int>()
                    for (c in downloadManager.downloads)
                        list.add(c.downloadId)
                    downloadManager.copy(list)
                    return
                }

                is DownloadCommand.Copy -> {
                    downloadManager.copy(command.ids)
                    return
                }

                else -> {
                    // Any other command type is only logged.
                    RxLogger.log(command.toString())
                    return
                }
            }
        } catch (e: DeadObjectException) {
            // The remote side has died; the command is dropped.
            return
        }
        // Reached only by Page, Remove, Pause, PauseAll, Cancel, Retry and Stop.
        StorageUtils.enqueueDownloadWorker(context)
    }

    /**
     * Inner, so each callback posts through this client's scope and reads its current lambdas; no
     * listener work happens on the reporting thread.
     */
    inner class DownloadListener : DownloadManager.Listener {
        override fun onUpdate(update: DownloadUpdate, extras: Serializable) {
            // A copy of the entry as this report left it: the listener runs later on the main thread,
            // when the entry itself may hold a later status (a row listed on QUEUED would be missed).
            val parcel = Parcel.obtain()
            // The parcel round trip yields a separate DownloadUpdate, and finally recycles the
            // parcel even if writing or reading throws.
            val copy = try {
                update.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                DownloadUpdate(parcel)
            } finally {
                parcel.recycle()
            }
            scope.launch { updateListener?.invoke(copy, extras) }
        }

        /**
         * Unlike onUpdate, both entries are passed without a copy, so the listener sees them as
         * they are when it runs.
         */
        override fun onChange(oldUpdate: DownloadUpdate, newUpdate: DownloadUpdate) {
            scope.launch { changeListener?.invoke(oldUpdate, newUpdate) }
        }

        /**
         * A null fileInfo is replaced by one built from the url, an empty name, size zero and the
         * error.
         */
        override fun onError(fileInfo: FileInfo?, url: String, error: Throwable) {
            // Without file info, report a bare entry carrying the url and the error.
            scope.launch { errorListener?.invoke(fileInfo ?: FileInfo(url = url, fileName = "", fileSize = 0L, error = error)) }
        }
    }

    /** Renames the file of a download; changeListener gets the entry before and after. */
    fun rename(request: RenameRequest) {
        // Binds on demand rather than queueing; changeListener fires only when the manager
        // supplies both entries.
        if (!bound) bind()
        downloadManager.rename(request.id, request.path) { old, new ->
            if (old != null && new != null) scope.launch { changeListener?.invoke(old, new) }
        }
    }

    /**
     * After stopped is set, dispatchCommand returns at once for any command and bind no longer
     * drains the queue.
     */
    fun release() {
        synchronized(lock) {
            stopped = true
        }

        // Unregister the listener added in bind().
        downloadManager.listeners.remove(listener)

        // Clearing the lambdas means deliveries already launched but not yet cancelled find
        // nothing to call.
        updateListener = null
        pageListener = null
        errorListener = null
        changeListener = null
        summaryListener = null
        scope.cancel()
    }

    /**
     * Kotlin runs initializers in declaration order, so this must precede init: bind synchronizes
     * on it during construction.
     */
    private val lock = Any()

    init {
        // Binding here means commands normally run directly; the queue is used only while bound is
        // still false.
        bind()
    }
}
