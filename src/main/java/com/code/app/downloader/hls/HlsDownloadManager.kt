/*
 * Keeps a lazily created shared manager that loads HLS download rows from a Room database, turns
 * them into tasks and runs at most maxConcurrent at once. Context must be set before openDatabase
 * runs. openDatabase builds the database, loads every row into the row queue, and then resumes or
 * registers tasks. enqueue either starts a task or marks its row QUEUED. When a task reaches a
 * terminal status, the status callback drops it, flushes pending saves and then fills freed slots.
 * Entity changes are batched and written on the IO scope after a 300 ms pause, with one retry
 * after a closed database is reopened.
 */
package com.code.app.downloader.hls

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import com.code.app.downloader.hls.db.HLSDatabase
import com.code.app.downloader.hls.db.dao.HlsDownloadDao
import com.code.app.downloader.manager.DownloadStatusReporter
import com.code.app.downloader.model.DownloadStatus
import entity.DownloadEntity
import com.code.app.downloader.model.DownloadUpdate
import logging.RxLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue

class HlsDownloadManager {

    companion object {
        val instance: HlsDownloadManager by lazy { HlsDownloadManager() }
    }

    lateinit var context: Context
    lateinit var db: HLSDatabase
    lateinit var downloadDao: HlsDownloadDao
    var initialized = false
    /**
     * SupervisorJob stops one failing save or load from cancelling the other launched work, and
     * all of that work runs on the IO dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val listeners = ArrayList<DownloadStatusReporter>()
    /**
     * Holds every row read from the database, completed ones included, and it is searched by id
     * when a task needs its entity.
     */
    private val queuedDownloads = LinkedBlockingQueue<DownloadEntity>()
    /**
     * Holds registered tasks of any status, and a task leaves it only when the status callback
     * sees CANCELLED, ERROR or COMPLETED.
     */
    private val activeDownloads = LinkedBlockingQueue<HlsDownloadTask>()

    /** The rows loaded from the database, and the tasks made for them. */
    val pendingUpdates: LinkedBlockingQueue<DownloadEntity> get() = queuedDownloads
    val activeTasks: LinkedBlockingQueue<HlsDownloadTask> get() = activeDownloads
    val downloadMapper = DownloadMapper

    /** Progress and status of every task go to this listener. */
    var taskListener: HlsDownloadListener? = null
    /**
     * A set, so equal entities saved again before a flush are written once.
     */
    private val pendingSaves = HashSet<DownloadEntity>()
    /**
     * Uses the creating thread's looper, or the main looper if it has none, so the debounce and
     * postAction run there.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val flushRunnable = Runnable { flushPendingUpdates(null) }
    /**
     * Caps the tasks counted as CONNECTING or DOWNLOADING; STARTED tasks are not counted.
     */
    var maxConcurrent = 3

    private val taskCallback: (DownloadEntity) -> Unit = { entity -> scheduleSave(entity) }

    /**
     * Only terminal statuses free a slot. If the database is open, syncActiveSlots runs on the IO
     * scope after the write finishes; otherwise it runs at once on the calling thread.
     */
    private val statusCallback: (HlsDownloadTask) -> Unit = { task ->
        when (task.status) {
            DownloadStatus.CANCELLED, DownloadStatus.ERROR, DownloadStatus.COMPLETED -> {
                activeDownloads.remove(task)
                flushPendingUpdates(::syncActiveSlots)
            }
            else -> {}
        }
    }

    /**
     * Starts waiting tasks in queue order until the free slots are used. Example: with
     * maxConcurrent 3 and one task DOWNLOADING, free is 2, so the first two ADDED or QUEUED tasks
     * with a matching row start. A task with no matching row is skipped and takes no slot.
     */
    fun syncActiveSlots() {
        val active = countActiveDownloads()
        if (active >= maxConcurrent) return

        var free = maxConcurrent - active
        for (task in activeDownloads) {
            if (free <= 0) break
            if (task.status == DownloadStatus.ADDED || task.status == DownloadStatus.QUEUED) {
                queuedDownloads.find { it.id == task.downloadId }?.let {
                    startTask(task, it)
                    free--
                }
            }
        }
    }

    // Resumes the downloads that were running and registers a task for every unfinished one.
    private fun processPending() {
        val active = ArrayList<DownloadEntity>()
        val others = ArrayList<DownloadEntity>()

        for (entity in queuedDownloads) {
            // A null status counts as UNKNOWN. A stored name not in DownloadStatus makes valueOf
            // throw, which ends the load launched by openDatabase.
            when (DownloadStatus.valueOf(entity.status ?: DownloadStatus.UNKNOWN.name)) {
                DownloadStatus.STARTED, DownloadStatus.CONNECTING, DownloadStatus.DOWNLOADING -> active.add(entity)
                DownloadStatus.COMPLETED -> {}
                else -> others.add(entity)
            }
        }

        active.forEach {
            // Rows that were running but have no file path are logged and get no task.
            if (it.filePath.isEmpty()) {
                RxLogger.log("No file for download ${it.uid}")
                return@forEach
            }
            // The first rows start while slots are free, and later ones are marked QUEUED and
            // saved.
            enqueue(it)
        }
        for (entity in others) {
            // These are registered quietly with their stored status, so syncActiveSlots can later
            // start the ADDED or QUEUED ones.
            getOrCreateTask(entity, false, false)
        }
    }

    /**
     * Writes only while the database is open. A failed update is retried once if the database
     * could be reopened, and any error from the retry or from isOpen is only logged.
     */
    private fun saveEntitiesSafely(items: Array<DownloadEntity>) {
        try {
            if (db.isOpen) {
                try {
                    downloadDao.update(*items)
                } catch (t: Throwable) {
                    RxLogger.logError(t)
                    if (recoverFromClosedDatabase(t)) downloadDao.update(*items)
                }
            }
        } catch (t: Throwable) {
            RxLogger.logError(t)
        }
    }

    fun flushPendingUpdates(onDone: (() -> Unit)?) {
        // With the database closed, the pending set is kept for a later flush and onDone runs at
        // once on the calling thread.
        if (db.isOpen) {
            val candidates =
                synchronized(pendingSaves) { pendingSaves.toTypedArray().also { pendingSaves.clear() } }
            // onDone runs after the write whether or not it succeeded, because saveEntitiesSafely
            // catches every error.
            scope.launch { saveEntitiesSafely(candidates); onDone?.invoke() }
            return
        }
        onDone?.invoke()
    }

    // Collects the entities and writes them in one batch 300 ms after the last call.
    fun scheduleSave(vararg items: DownloadEntity) {
        synchronized(pendingSaves) {
            for (item in items) pendingSaves.add(item)
        }
        // Example: calls at 0 ms and 200 ms give a single write at about 500 ms.
        handler.removeCallbacks(flushRunnable)
        handler.postDelayed(flushRunnable, 300L)
    }

    fun enqueue(item: DownloadEntity) {
        // Example: with maxConcurrent 3 and three tasks CONNECTING or DOWNLOADING, the item is
        // queued instead.
        if (countActiveDownloads() < maxConcurrent) {
            val task = getOrCreateTask(item, notify = true, assignActiveSlot = true)
            startTask(task, item)
        } else {
            item.status = "QUEUED"
            scheduleSave(item)
            listeners.forEach {
                // The fraction is downloaded over total, or 0 when the total is unknown; for
                // example, 40 of 200 bytes gives 0.2.
                val progress = if (item.totalSize > 0) item.downloadedBytes * 1f / item.totalSize else 0f
                it.reportProgress(item.uid, progress, 0L, item.downloadedBytes, item.totalSize, 0L)
                it.reportQueued(item.uid)
            }
        }
    }

    fun startTask(task: HlsDownloadTask, entity: DownloadEntity) {
        // The lock and status check stop a running task from being started twice, and a running
        // task keeps its entity and request.
        synchronized(task) {
            val st = task.status
            if (st != DownloadStatus.STARTED && st != DownloadStatus.CONNECTING && st != DownloadStatus.DOWNLOADING) {
                task.entity = entity
                task.status = DownloadStatus.CONNECTING
                task.callHandle?.onConnecting(task.downloadId)

                // Without a stream URL the playlist at the entity URL is fetched first; otherwise
                // the download goes straight to the known stream. Both paths use url!!, so a null
                // url throws inside the lock.
                if (entity.streamUrl.isNullOrEmpty())
                    task.activeRequest = PlaylistTask(
                        task,
                        task.downloadFile,
                        URL(task.entity.url!!),
                        true,
                        null
                    ).also { it.scheduleFetch() }
                else task.launchDownload(
                    task.downloadFile,
                    task.entity.url!!,
                    task.entity.streamUrl
                )
            }
        }
        // Listeners are told of the start even when the task was already running.
        listeners.forEach { it.reportStarted(task.downloadId) }
    }

    fun getOrCreateTask(
        entity: DownloadEntity, notify: Boolean, assignActiveSlot: Boolean
    ): HlsDownloadTask {
        val id = entity.id
        // An existing task with this id is returned as it is, and the given entity and flags are
        // then ignored.
        activeDownloads.find { it.downloadId == id }?.let { return it }

        val task = HlsDownloadTask(
            context,
            id,
            entity.filePath,
            (entity.regionStart ?: -1L),
            (entity.regionEnd ?: -1L),
            (entity.bandwidth ?: -1L),
            taskCallback,
            statusCallback,
            scope
        )
        // A task meant to run now is marked QUEUED, so the status check in startTask lets it
        // start.
        if (assignActiveSlot) entity.status = "QUEUED"
        task.entity = entity
        task.callHandle = taskListener
        task.status = DownloadStatus.valueOf(entity.status ?: DownloadStatus.UNKNOWN.name)
        activeDownloads.add(task)

        if (notify) listeners.forEach { it.reportQueued(id) }

        return task
    }

    /** Other names of the calls above, as the HLS actions call them. */
    val pendingEntities: LinkedBlockingQueue<DownloadEntity> get() = queuedDownloads
    fun fillActiveSlots() = syncActiveSlots()
    fun tryRecoverFromClosedDatabase(error: Throwable) = recoverFromClosedDatabase(error)

    /** Adds an HLS download (or queues the known one again); [callback] gets null or the error. */
    suspend fun startDownload(update: DownloadUpdate, callback: (Throwable?) -> Any?) = AddHlsDownloadContinuation()(update, callback, this)

    fun postAction(action: () -> Unit) {
        handler.post(action)
    }

    /** Deletes the work folder (segments, temp tracks) of a removed download. */
    fun cleanUpRemovedDownloadAction(id: Int) {
        // Uses the first available external downloads folder, and if none is mounted nothing is
        // deleted.
        val dir = context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull() ?: return
        File(dir, "file_$id").deleteRecursively()
    }

    fun enqueueById(id: Int) {
        // Ids not among the loaded rows are ignored.
        queuedDownloads.find { it.id == id }?.let { enqueue(it) }
    }

    fun countActiveDownloads(): Int {
        return activeDownloads.count {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.CONNECTING
        }
    }

    // Reopens the database when a write failed because it had been closed.
    fun recoverFromClosedDatabase(error: Throwable): Boolean {
        // Only an IllegalStateException whose message names a closed database or pool counts, and
        // any other error returns false without touching the database.
        val msg = (error as? IllegalStateException)?.message ?: return false
        if (!(msg.contains("is not open") || msg.contains("db closed") || msg.contains("pool has been closed"))) return false
        return try {
            RxLogger.log("Reopening the HLS database")
            try {
                // A failing close is logged, and the reopen still goes ahead.
                db.close()
            } catch (t: Throwable) {
                RxLogger.logError(t)
            }
            // openDatabase also reloads every row and runs processPending again on the scope.
            openDatabase()
            true
        } catch (t: Throwable) {
            RxLogger.logError(t)
            false
        }
    }

    fun openDatabase() {
        // Chains the upgrades from version 1 to 7 one step at a time, and each step passes its own
        // third argument to HlsMigration.
        val MIGRATION_1_2 = HlsMigration(1, 2, 0)
        val MIGRATION_2_3 = HlsMigration(2, 3, 1)
        val MIGRATION_3_4 = HlsMigration(3, 4, 2)
        val MIGRATION_4_5 = HlsMigration(4, 5, 3)
        val MIGRATION_5_6 = HlsMigration(5, 6, 4)
        val MIGRATION_6_7 = HlsMigration(6, 7, 5)

        db = Room.databaseBuilder(context, HLSDatabase::class.java, "hls-downloads.db")
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7
            ).build()
        downloadDao = db.downloadDao()
        // Rows are read off the calling thread, and processPending runs only after the queue is
        // refilled.
        scope.launch {
            val entities = downloadDao.getAll()
            // Clearing first makes a reload replace the rows rather than double them. Registered
            // tasks are kept, and getOrCreateTask reuses them by id.
            queuedDownloads.clear()
            queuedDownloads.addAll(entities)
            processPending()
        }
    }
}
