/*
 * Runs one HLS download to completion as a suspend function, reporting progress through the shared
 * task object. When a separate media playlist URL is given, video and audio are fetched at the
 * same time into two temporary files on the IO dispatcher, then passed to HlsMuxCoroutine to be
 * combined into the output file. Otherwise the single stream is written straight to the output
 * path. Each downloader is seeded from the task's entity, so progress saved earlier carries into
 * the new run. Status moves to DOWNLOADING, then to COMPLETED or ERROR, with callHandle notified
 * at each step, while cancellation ends quietly.
 */
package com.code.app.downloader.hls

import android.os.Environment
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import logging.RxLogger
import java.io.File
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Holds the stream URLs for one run; a null or empty mediaUrl selects the single-stream path in
 * run.
 */
class HlsDownloadCoroutine(
    private val task: HlsDownloadTask,
    private val mediaUrl: String?,
    private val outFile: String,
    private val downloadUrl: String) {

    /**
     * Any failure, including one from await or muxing, ends in the catch below rather than
     * escaping, except that cancellation returns silently.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun run(scope: CoroutineScope) {
        try {
            if (!mediaUrl.isNullOrEmpty()) {
                val videoTask = HlsDownloadTask2(
                    task.context,
                    task.downloadId,
                    task.rangeStart,
                    task.rangeEnd,
                    task.totalLength
                )
                task.primaryDownloader = videoTask
                with(videoTask) {
                    // The video downloader takes its resume counters from the entity's plain
                    // fields, and the audio downloader below reads the matching media fields, so
                    // each stream resumes on its own.
                    currentSegmentIndex = task.entity.downloadedSegments
                    segmentCount = task.entity.totalSegments
                    lastUpdateTime = task.entity.downloadedSegmentsFilePos
                    startTime = task.entity.downloadedBytes
                    totalBytes = task.entity.totalSize
                }
                // Created with a total length of 0L, unlike the video downloader, which gets
                // task.totalLength.
                val audioTask = HlsDownloadTask2(
                    task.context,
                    task.downloadId,
                    task.rangeStart,
                    task.rangeEnd,
                    0L
                )
                task.secondaryDownloader = audioTask
                with(audioTask) {
                    currentSegmentIndex = task.entity.mediaDownloadedSegments
                    segmentCount = task.entity.mediaTotalSegments
                    lastUpdateTime = task.entity.mediaDownloadedSegmentsFilePos
                    startTime = task.entity.mediaDownloadedBytes
                    totalBytes = task.entity.mediaTotalSize
                }
                // Status changes and onDownloading fire only after both downloaders are attached
                // to the task.
                task.status = DownloadStatus.DOWNLOADING
                task.callHandle?.onDownloading(task.downloadId)
                val tmpVideoFile =
                    HlsDownloadTask.resolveOutputPath(task, "tmp_video.mp4")
                val tmpAudioFile =
                    HlsDownloadTask.resolveOutputPath(task, "tmp_audio.m4a")
                // Both async blocks start at once in the caller's scope, so the two streams
                // download in parallel. Each block passes its own value to HlsProgressForwarder.
                val d1Deferred = scope.async {
                    // A malformed URL throws inside the async block and comes out at await.
                    val videoUrl = URL(downloadUrl)
                    val videoListener = HlsProgressForwarder(task, 2)
                    withContext(Dispatchers.IO) {
                        downloadHlsStream(
                            videoTask,
                            videoListener,
                            tmpVideoFile,
                            videoUrl,
                            "video"
                        )
                    }
                }
                val d2Deferred = scope.async {
                    val audioUrl = URL(mediaUrl)
                    val audioListener = HlsProgressForwarder(task, 1)
                    withContext(Dispatchers.IO) {
                        downloadHlsStream(
                            audioTask,
                            audioListener,
                            tmpAudioFile,
                            audioUrl,
                            "audio"
                        )
                    }
                }
                // Video is awaited first, so if it throws, the exception reaches the catch without
                // the audio result being awaited.
                val videoFile = d1Deferred.await()
                val audioFile = d2Deferred.await()
                task.callHandle?.onProcessing(task.downloadId)
                // Muxing returns the final path, which then supplies the URI and file size for
                // onFileCreated.
                val outVideo = withContext(Dispatchers.IO) {
                    val videoMuxCoroutine =
                        HlsMuxCoroutine(task, videoFile, audioFile, outFile)

                    videoMuxCoroutine.run()
                }
                // The temporary files are deleted only after a successful mux; a throw from
                // downloading or muxing skips these lines and leaves them on disk.
                File(videoFile).delete()
                File(audioFile).delete()

                task.status = DownloadStatus.COMPLETED

                task.callHandle?.onFileCreated(
                    task.downloadId,
                    task.safHelper.createUri(task.context, outVideo, true),
                    outVideo,
                    task.safHelper.getFileSize(outVideo)
                )

                task.exportToDownloads()
            } else {
                val videoTask = HlsDownloadTask2(
                    task.context,
                    task.downloadId,
                    task.rangeStart,
                    task.rangeEnd,
                    task.totalLength
                )
                task.primaryDownloader = videoTask
                with(videoTask) {
                    currentSegmentIndex = task.entity.downloadedSegments
                    segmentCount = task.entity.totalSegments
                    lastUpdateTime = task.entity.downloadedSegmentsFilePos
                    startTime = task.entity.downloadedBytes
                    totalBytes = task.entity.totalSize
                }
                task.status = DownloadStatus.DOWNLOADING
                task.callHandle?.onDownloading(task.downloadId)
                val videoUrl = URL(downloadUrl)
                val videoListener = HlsProgressForwarder(task, 0)
                // Writing straight to outFile needs no temporary file and no mux step. The
                // callback then uses the downloader's own uri and totalBytes instead of querying
                // the file.
                val outVideo = withContext(Dispatchers.IO) {
                    downloadHlsStream(
                        videoTask,
                        videoListener,
                        outFile,
                        videoUrl,
                        "video"
                    )
                }

                task.status = DownloadStatus.COMPLETED
                task.callHandle?.onFileCreated(
                    task.downloadId,
                    videoTask.uri,
                    outVideo,
                    videoTask.totalBytes
                )

                task.exportToDownloads()
            }
        } catch (e: Throwable) {
            // kotlinx's CancellationException is an alias of this type, so coroutine cancellation
            // lands here too. Such a cancellation, or one flagged on the task, is only logged: the
            // status is left unchanged and onError is not called.
            if (task.status == DownloadStatus.CANCELLED || e is CancellationException) {
                RxLogger.log(e.message)
                return
            }

            RxLogger.logError(e)
            task.status = DownloadStatus.ERROR
            task.callHandle?.onError(e, task.downloadId)
        }
    }

    /**
     * Deletes the file named file_<downloadId> from the app's first available external files
     * directory for downloads. If none is available, it uses a folder named after the app under
     * external storage.
     */
    private fun HlsDownloadTask.exportToDownloads() {
        val externalDir: File = context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull()
            ?: File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
        safHelper.deleteFile(
            context,
            File(externalDir, "file_${downloadId}")
        )
    }

}
