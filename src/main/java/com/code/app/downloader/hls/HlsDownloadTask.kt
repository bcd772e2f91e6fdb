package com.code.app.downloader.hls

import android.content.Context
import android.os.Environment
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.FileManager
import com.code.app.safhelper.SafManagerProvider
import entity.DownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/**
 * Downloads an HLS stream into a single file, coordinating its segment download tasks.
 */
class HlsDownloadTask(
    val context: Context,
    val downloadId: Int,
    val downloadFile: String,
    val rangeStart: Long,
    val rangeEnd: Long,
    val totalLength: Long,
    private val entityCallback: (DownloadEntity) -> Unit,
    private val statusCallback: (HlsDownloadTask) -> Unit,
    scope: CoroutineScope? = null
) {
    var activeRequest: PlaylistTask? = null
    var primaryDownloader: HlsDownloadTask2? = null
    var secondaryDownloader: HlsDownloadTask2? = null
    var job: Job? = null
    lateinit var entity: DownloadEntity
    val safHelper: FileManager = SafManagerProvider.getInstance(context)

    /** Gets the status changes (callHandle) and the audio track's progress (storage). */
    var callHandle: HlsDownloadListener? = null
    var storage: HlsDownloadListener? = null
    /**
     * Without a passed-in scope the task owns an IO scope; SupervisorJob keeps one failed child
     * from cancelling the others.
     */
    val scope: CoroutineScope = scope ?: CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Setting the status passes it on to both segment tasks, then to the manager.
     */
    var status: DownloadStatus = DownloadStatus.ADDED
        set(value) {
            field = value
            // Segment tasks not yet created are skipped and only pick up later status changes.
            primaryDownloader?.apply { synchronized(this.status) { this.status = value } }
            secondaryDownloader?.apply { synchronized(this.status) { this.status = value } }
            if (::entity.isInitialized) entityCallback(entity)
            statusCallback(this)
        }

    @Synchronized
    fun startDownload() {
        // The lock only covers launching; the coroutine body runs after this returns, outside the
        // lock.
        scope.launch { CancelDownload(this@HlsDownloadTask).run() }
    }

    /**
     * Cancels any running download job and launches a new one.
     */
    fun launchDownload(
        fileName: String,
        downloadedLocation: String,
        url: String?
    ) {
        activeRequest = null

        // cancel() does not wait, so the old coroutine may still run until its next cancellation
        // check while the new one starts.
        job?.let { it.cancel() }
        job = scope.launch(HlsExceptionHandler(this)) {
            HlsDownloadCoroutine(this@HlsDownloadTask, url, fileName, downloadedLocation).run(this)
        }
    }

    /**
     * Stops the task for good (its download was removed): connections are cut and the job ends.
     */
    fun interrupt() {
        callHandle = null
        status = DownloadStatus.CANCELLED
        activeRequest?.connection?.disconnect()
        primaryDownloader?.cancelAction()
        secondaryDownloader?.cancelAction()
        job?.cancel()
    }

    companion object {

        /**
         * Resolves the output path for [fileName] inside the task's download folder,
         * creating the folder when it does not exist yet.
         */
        fun resolveOutputPath(instance: HlsDownloadTask, fileName: String): String {
            val context = instance.context
            val dirStorage = instance.downloadId

            val externalDirs = context.getExternalFilesDirs("downloads")
            // Entries for unavailable volumes can be null; the first non-null entry is used.
            val primarySharedDownloadDir = externalDirs.filterNotNull().firstOrNull()

            val baseDownDir = if (primarySharedDownloadDir != null) {
                primarySharedDownloadDir
            } else {
                // Fallback when no app-specific external directory is available.
                val defaultFolderName = context.getString(R.string.downloads_folder_name)
                File(Environment.getExternalStorageDirectory(), defaultFolderName)
            }

            // One subfolder per downloadId, e.g. downloadId 42 gives "file_42".
            val rawDirName = "file_$dirStorage"
            val subFolderName = rawDirName
            val targetSubDir = File(baseDownDir, subFolderName)

            // Create directory
            instance.safHelper.apply {
                val exists = exists(targetSubDir.absolutePath)
                if (!exists) {
                    ensureFolder(context, targetSubDir)
                }
            }
            // e.g. downloadId -7 and "a.mp4" give ".../file_-7/7_a.mp4"; abs(Int.MIN_VALUE) stays
            // negative.
            val baseOutputPath = File(targetSubDir, "${kotlin.math.abs(dirStorage)}_$fileName").absolutePath
            return baseOutputPath
        }
    }
}
