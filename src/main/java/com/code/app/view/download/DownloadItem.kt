package com.code.app.view.download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.promotion.FileUtils
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

/**
 * Row model of the download list (also called DownloadDisplay): the download and its measured
 * media size.
 */
class DownloadItem(override var update: DownloadUpdate) : DownloadDisplay() {
    override var mediaSize: String? = null

    /** The media's width:height ("1920:1080") for the thumbnail, from mediaSize. */
    override val aspectRatio: String?
        get() = mediaSize?.replace('x', ':')
}

/**
 * The progress part of a row. The list patches it in place while only progress moves.
 */
class DownloadItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private fun text(id: Int): TextView? = findViewById(id)

    fun setETA(item: DownloadDisplay) {
        val eta = item.update.etaInMilliSeconds
        text(R.id.download_eta)?.text = if (eta > 0 && isRunning(item)) "${eta / 1000}s" else ""
    }

    fun setSpeed(item: DownloadDisplay) {
        val speed = item.update.downloadedBytesPerSecond
        text(R.id.download_speed)?.text = if (speed > 0 && isRunning(item)) FileUtils.formatFileSize(speed) + "/s" else ""
    }

    fun setProgress(item: DownloadDisplay) {
        val update = item.update
        val percent = if (update.totalSize > 0) (update.downloadedBytes * 100 / update.totalSize).toInt()
        else update.downloadProgress.toInt()
        findViewById<ProgressBar>(R.id.download_progress)?.let {
            it.progress = percent.coerceIn(0, 100)
            it.visibility = if (update.status == DownloadStatus.COMPLETED) View.GONE else View.VISIBLE
        }
        text(R.id.download_progress_text)?.text = FileUtils.formatProgress(update.downloadedBytes, update.totalSize)
    }

    fun setDownloadState(item: DownloadDisplay) {
        text(R.id.download_state)?.text = item.update.status.name
    }

    private fun isRunning(item: DownloadDisplay) = item.update.status == DownloadStatus.DOWNLOADING
}

/**
 * Root view of a row; it holds the DownloadItemView.
 */
class DownloadItemViewContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun getDownloadItemView(): DownloadItemView? = findViewById(R.id.download_item_content)
}
