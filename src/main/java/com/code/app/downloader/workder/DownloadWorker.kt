package com.code.app.downloader.workder

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.code.app.R
import com.code.app.downloader.DownloadCallback
import com.code.app.downloader.manager.ClientProvider
import com.code.app.downloader.manager.DownloadNotifier
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

/**
 * The "file_downloader" work: keeps the process running, with the summary notification, until
 * every download has finished.
 */
class DownloadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Polls the downloads until a round reports them finished, then syncs the summary and
     * succeeds. The work never ends with failure or retry.
     */
    override suspend fun doWork(): Result {
        val manager = ClientProvider.getDownloadManager(applicationContext)
        try {
            setForeground(getForegroundInfo())
        } catch (e: Exception) {
            // Not allowed in the background on newer Android; the work goes on without it.
        }
        // Each round builds a fresh CompletableDeferred. A deferred completes only once, so
        // reusing one would keep returning its first answer.
        while (true) {
            val finished = CompletableDeferred<Boolean>()
            val callback = DownloadCallback(1, DownloadsFinishedCallback(finished), manager)
            // Requests the list from 0 with Int.MAX_VALUE as the bound. The lambda hands the list
            // and summary to the callback, which completes the deferred.
            manager.loadPage(false, 0, Int.MAX_VALUE) { list, summary -> callback(list, summary) }
            // await suspends until the callback answers. A false answer waits out the interval and
            // then polls again.
            if (finished.await()) break
            delay(CHECK_INTERVAL_MS)
        }
        // Runs once after the last round, so the summary reflects the finished state.
        manager.syncSummary()
        return Result.success()
    }

    /**
     * Builds the summary notification with 0 as its last argument. The worker runs in the
     * foreground under that notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val manager = ClientProvider.getDownloadManager(applicationContext)
        val notification = DownloadNotifier.createSummaryNotification(
            applicationContext, manager.config, true, applicationContext.getString(R.string.downloads_in_progress), 0
        )
        // Android Q and later take a foreground service type, which is data sync here. Older
        // versions use the two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(SUMMARY_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(SUMMARY_ID, notification)
        }
    }

    companion object {
        /**
         * The foreground notification is posted under this id.
         */
        const val SUMMARY_ID = 3495
        /**
         * Three seconds between polls.
         */
        private const val CHECK_INTERVAL_MS = 3000L
    }
}
