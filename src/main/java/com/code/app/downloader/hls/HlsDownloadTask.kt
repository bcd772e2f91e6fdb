package com.code.app.downloader.hls

import android.content.Context
import android.os.Environment
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.FileManager
import com.code.app.safhelper.SafManagerProvider
import data.DownloadEntity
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
    private val context: Context,
    private val mediaId: Int,
    private val downloadFile: String,
    private val startByte: Long,
    private val endByte: Long,
    private val chunkSize: Long,
    private var downloadListener1: HlsDownloadListener?,
    private val downloadListener: HlsDownloadListener?,
    scope: CoroutineScope? = null
) {
    private var hlsdl: PlaylistTask? = null
    private var hlsDownloadTask1: HlsDownloadTask2? = null
    private var hlsDownloadTask2: HlsDownloadTask2? = null
    private var job: Job? = null
    private var downloadTable: DownloadEntity? = null
    private val safHelper: FileManager = SafManagerProvider.getInstance(context)
    /**
     * Without a passed-in scope the task owns an IO scope; SupervisorJob keeps one failed child
     * from cancelling the others.
     */
    private val scope: CoroutineScope = scope ?: CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var status: DownloadStatus = DownloadStatus.ADDED

    @Synchronized
    fun startDownload() {
        // The lock only covers launching; the coroutine body runs after this returns, outside the
        // lock.
        scope.launch(block = CancelDownload(this))
    }

    /**
     * Cancels any running download job and launches a new one.
     */
    fun launchDownload(
        fileName: String,
        downloadedLocation: String,
        url: String
    ) {
        hlsdl = null

        // cancel() does not wait, so the old coroutine may still run until its next cancellation
        // check while the new one starts.
        job?.let { it.cancel() }
        job = scope.launch(
            HlsExceptionHandler(this),
            block = HlsDownloadCoroutine(this, url, fileName, downloadedLocation),
        )
    }

    /**
     * Updates the status and passes it on to both segment tasks.
     */
    fun setStatus(value: DownloadStatus) {
        this.status = value
        // Segment tasks not yet created are skipped and only pick up later status changes.
        hlsDownloadTask1?.apply { synchronized(this.status) { this.status = value } }
        hlsDownloadTask2?.apply { synchronized(this.status) { this.status = value } }
    }

    companion object {

        /**
         * Resolves the output path for [fileName] inside the task's download folder,
         * creating the folder when it does not exist yet.
         */
        fun resolveOutputPath(instance: HlsDownloadTask, fileName: String): String {
            val context = instance.context
            val dirStorage = instance.mediaId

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

            // One subfolder per mediaId, e.g. mediaId 42 gives "file_42".
            val rawDirName = "file_$dirStorage"
            val subFolderName = rawDirName
            val targetSubDir = File(baseDownDir, subFolderName)

            // Create directory
            instance.safHelper.apply {
                val exists = exists(targetSubDir.absolutePath)
                if (!exists) {
                    mkdirs(context, targetSubDir)
                }
            }
            // e.g. mediaId -7 and "a.mp4" give ".../file_-7/7_a.mp4"; abs(Int.MIN_VALUE) stays
            // negative.
            val baseOutputPath = File(targetSubDir, "${kotlin.math.abs(dirStorage)}_$fileName").absolutePath
            return baseOutputPath
        }
    }
}
