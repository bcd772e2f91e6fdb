/*
 * Routes HLS download events, a toast choice and two RxJava stream roles through one class, and
 * the type that `target` is cast to decides which role a call plays. Each listener callback looks
 * up the record for `fileId` in the manager's `pendingUpdates` and updates its status string and
 * fields. It then usually queues that record with `scheduleSave` and passes the event to every
 * entry in the manager's `listeners`. `onCancelled`, `onError` and `onFileCreated` also call
 * `syncActiveSlots`, and `onFileCreated` first removes the task from `activeTasks` under a lock.
 * `apply` branches on `kind` instead of on `target`.
 */
package app.bridge

import android.net.Uri
import app.webview.mapper.WebViewResultMapper
import com.code.app.downloader.hls.HlsDownloadListener
import com.code.app.downloader.hls.HlsDownloadManager
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.util.DownloadItemFactory
import com.code.app.view.more.MoreTabFragment
import com.code.data.model.webview.WebViewResult
import app.scrape.HlsFunction
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * The app's roles of one R8-merged class, picked by [kind]; [target] holds the wrapped object
 * (its library roles are in DispatchWrapper.library.kt, out of the build).
 */
@Suppress("UNCHECKED_CAST")
class DispatchWrapper(
    @JvmField
    var target: Any?,
    @JvmField
    val kind: Int,
) : HlsDownloadListener, Function<Any, Any> {

    /**
     * Needs `target` to be a `MoreTabFragment`, or the cast throws `ClassCastException`. A count
     * above zero shows the first toast, for example 3. Zero or a negative count shows the second.
     * When the fragment has no context, no toast is shown at all.
     */
    fun onResult(count: Int) {
        val fragment = target as MoreTabFragment
        if (count > 0) {
            fragment.context?.let {
                DownloadItemFactory.showToast(it, 2131952150)
            }
        } else {
            fragment.context?.let {
                DownloadItemFactory.showToast(it, 2131952140)
            }
        }
    }

    /**
     * Any call with a `target` that is not an `HlsDownloadManager` throws at the cast.
     */
    override fun onProcessing(fileId: Int) {
        val manager = target as HlsDownloadManager
        // `firstOrNull` updates only the first record whose `uid` matches. When no record matches,
        // the saved state is left alone, but listeners are still told.
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            activeDownload.status = "PROCESSING"
            manager.scheduleSave(activeDownload)
        }
        for (downloadStatusReporter in manager.listeners) {
            // Skips a listener whose download manager has no download for this id, so that
            // listener gets no status report.
            val u = downloadStatusReporter.downloadManager.getDownload(fileId) ?: continue
            DownloadManager.reportStatus(downloadStatusReporter.downloadManager, DownloadStatus.PROCESSING, u)
            downloadStatusReporter.downloadManager.notifyChanged()
        }
    }

    override fun onCancelled(fileId: Int) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            activeDownload.status = "PAUSED"
            manager.scheduleSave(activeDownload)
        }
        // Runs after the record is marked `PAUSED` and before the listeners hear of the cancel.
        manager.syncActiveSlots()
        for (downloadStatusReporter in manager.listeners) {
            val u = downloadStatusReporter.downloadManager.getDownload(fileId) ?: continue
            DownloadManager.reportStatus(downloadStatusReporter.downloadManager, DownloadStatus.CANCELLED, u)
            downloadStatusReporter.downloadManager.notifyChanged()
        }
    }

    override fun onSegmentProgress(
        fileId: Int,
        percent: Float,
        speed: Long,
        downloadedBytes: Long,
        totalBytes: Long,
        etaMs: Long,
        segmentIndex: Int,
        segmentCount: Int,
        filePos: Long,
    ) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            // A fraction of 1.0 or more counts as finished. For example, 0.99 stays `DOWNLOADING`
            // and 1.0 becomes `COMPLETED`.
            activeDownload.status =
                if (percent >= 1.0f) {
                    "COMPLETED"
                } else {
                    "DOWNLOADING"
                }
            activeDownload.downloadedBytes = downloadedBytes
            activeDownload.totalSize = totalBytes
            activeDownload.downloadedSegments = segmentIndex
            activeDownload.totalSegments = segmentCount
            activeDownload.downloadedSegmentsFilePos = filePos
            manager.scheduleSave(activeDownload)
        }
        for (downloadStatusReporter in manager.listeners) {
            // Progress goes to every listener, even when no pending record matched and nothing was
            // saved.
            downloadStatusReporter.reportProgress(fileId, percent, speed, downloadedBytes, totalBytes, etaMs)
        }
    }

    override fun onDownloading(fileId: Int) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            activeDownload.status = "DOWNLOADING"
            manager.scheduleSave(activeDownload)
        }
        for (downloadStatusReporter in manager.listeners) {
            downloadStatusReporter.reportDownloading(fileId)
        }
    }

    override fun onFileCreated(
        fileId: Int,
        treeUri: Uri?,
        path: String?,
        size: Long,
    ) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            val manager = target as HlsDownloadManager
            // With a null or empty path the record is only saved. No listener
            // is told of completion.
            if (!path.isNullOrEmpty()) {
                // For a package named `x` this gives `/Android/data/x`.
                val downloadBasePath =
                    "/Android/data/" +
                        manager.context.packageName
                // Files inside the app-specific directory are not reported as completed here.
                if (!path.contains(downloadBasePath, ignoreCase = true)) {
                    activeDownload.status = "COMPLETED"
                    activeDownload.file = path
                    if (treeUri != null) {
                        activeDownload.fileUri = treeUri.toString()
                    }
                    // A size of zero or less keeps the byte counts from the last progress event.
                    if (size > 0L) {
                        activeDownload.downloadedBytes = size
                        activeDownload.totalSize = size
                    }
                    for (downloadStatusReporter in manager.listeners) {
                        val u = downloadStatusReporter.downloadManager.getDownload(fileId) ?: continue
                        if (treeUri != null) {
                            u.downloadFileUri = treeUri
                        }
                        if (path.isNotEmpty()) {
                            u.downloadFile = path
                        }
                        // Completion is posted once for each listener whose download manager knows
                        // this id.
                        DownloadManager.postCompleted(downloadStatusReporter.downloadManager, u)
                    }
                }
            }
            // Runs whether or not the completion branch ran, so a path that is empty or inside the
            // app directory still saves the record unchanged in status.
            manager.scheduleSave(activeDownload)
        }
        // Locks on the manager object itself. Every task with this `downloadId` is removed, not
        // only the first, even when no pending record was found. `syncActiveSlots` then runs
        // outside the lock.
        synchronized(target!!) {
            manager.activeTasks.removeAll { it.downloadId == fileId }
        }
        (target as HlsDownloadManager).syncActiveSlots()
    }

    override fun onCancelling(fileId: Int) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            // Only the status on the record changes here.
            activeDownload.status = "CANCELLING"
        }
        for (downloadStatusReporter in manager.listeners) {
            val u = downloadStatusReporter.downloadManager.getDownload(fileId) ?: continue
            DownloadManager.reportStatus(downloadStatusReporter.downloadManager, DownloadStatus.CANCELLING, u)
            downloadStatusReporter.downloadManager.notifyChanged()
        }
    }

    override fun onConnecting(fileId: Int) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            // Saved before the listeners are told, as in the other status callbacks.
            activeDownload.status = "CONNECTING"
            manager.scheduleSave(activeDownload)
        }
        for (downloadStatusReporter in manager.listeners) {
            val u = downloadStatusReporter.downloadManager.getDownload(fileId) ?: continue
            DownloadManager.reportStatus(downloadStatusReporter.downloadManager, DownloadStatus.CONNECTING, u)
            downloadStatusReporter.downloadManager.notifyChanged()
        }
    }

    override fun onError(
        e: Throwable,
        fileId: Int,
    ) {
        val manager = target as HlsDownloadManager
        val activeDownload = manager.pendingUpdates.firstOrNull { it.uid == fileId }
        if (activeDownload != null) {
            activeDownload.status = "ERROR"
            manager.scheduleSave(activeDownload)
        }
        // Runs after the record is marked `ERROR` and before the error reaches the listeners.
        manager.syncActiveSlots()
        for (downloadStatusReporter in manager.listeners) {
            downloadStatusReporter.reportError(e, fileId)
        }
    }

    /**
     * Kind 16 maps a WebViewResult to a MediaFile. Every other kind (19) is the retry handler of
     * retryWhen and gets the error stream.
     */
    override fun apply(t: Any): Any =
        when (kind) {
            // Only kind 16 is matched exactly, so any other value takes the retry branch. There
            // the errors are zipped with `Flowable.range(1, 3)`, so at most three errors reach
            // `HlsFunction.MAPPER`, paired with attempt numbers 1, 2 and 3.
            16 -> {
                // Needs `t` to be a `WebViewResult`, or the cast throws `ClassCastException`.
                WebViewResultMapper.toMediaFile(t as WebViewResult)
            }

            else -> {
                // retryWhen: each error is paired with its attempt number, retried or passed on.
                (t as Flowable<Throwable>).zipWith(Flowable.range(1, 3), HlsFunction.COMBINER)
                    .flatMap { HlsFunction.MAPPER.apply(it) as Publisher<Any> }
            }
        }
}
