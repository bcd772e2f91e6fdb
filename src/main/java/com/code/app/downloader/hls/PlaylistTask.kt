/*
 * Holds the state for one playlist request: its URL, output file, retry count, fetched lines and
 * the FileInfo that PlaylistFetcher fills in. scheduleFetch launches PlaylistRetry in the owner's
 * scope and stores that job on the owner, where CancelDownload cancels it. complete then picks a
 * variant, reports it through the callback and, for a final playlist, starts the owner's download.
 */
package com.code.app.downloader.hls

import android.webkit.URLUtil
import com.code.app.downloader.model.FileInfo
import failure.FailureInfo
import logging.RxLogger
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * Per-request state for fetching and completing an HLS playlist.
 */
class PlaylistTask(
    val owner: HlsDownloadTask,
    val outfile: String,
    val baseUrl: URL,
    val finalPlaylist: Boolean,
    var callback: ((FileInfo?, FailureInfo?) -> Unit)?
) {
    var retryCount: Int = 0
    var bandwidthSeen: Boolean = false
    var maxBandwidth: Long = 0L
    var connection: HttpURLConnection? = null
    var responseCode: Int? = null
    val lines: ArrayList<String> = arrayListOf()

    val fileInfo: FileInfo = baseUrl.toString().let { url ->
        FileInfo(
            url = url,
            fileName = URLUtil.guessFileName(url, null, null) ?: "",
            fileSize = 0L,
            isLiveStream = true,
            isVideo = true
        )
    }

    fun scheduleFetch() {
        owner.job = owner.scope.launch {
            PlaylistRetry(this@PlaylistTask, owner).run()
        }
    }

    fun complete() {
        val outfile = this.outfile
        val isFinal = finalPlaylist
        var target = owner.totalLength
        var selectedFileInfo = fileInfo

        if (bandwidthSeen) {
            // With no known total length, a final master playlist picks its highest-bandwidth
            // child. With a length, it picks the child whose bandwidth equals it, such as target
            // 1500000 selecting the 1500000 variant, and falls back to the master FileInfo itself
            // when no child matches.
            if (target <= 0L && isFinal) {
                selectedFileInfo = selectedFileInfo.children?.maxByOrNull { it.bandwidth } ?: selectedFileInfo
                callback?.invoke(selectedFileInfo, null)
                owner.launchDownload(outfile, selectedFileInfo.url, selectedFileInfo.mediaUrl)
            } else if (isFinal) {
                selectedFileInfo = selectedFileInfo.children?.firstOrNull { it.bandwidth == target } ?: selectedFileInfo
                callback?.invoke(selectedFileInfo, null)
                owner.launchDownload(outfile, selectedFileInfo.url, selectedFileInfo.mediaUrl)
            } else {
                callback?.invoke(selectedFileInfo, null)
            }
        } else {
            if (isFinal) {
                callback?.invoke(selectedFileInfo, null)
                owner.launchDownload(outfile, selectedFileInfo.url, selectedFileInfo.mediaUrl)
            } else {
                callback?.invoke(selectedFileInfo, null)
            }
        }

        // The callback is cleared so it fires only once per task; any later invocation, including
        // the failure path in PlaylistRetry, finds null.
        callback = null
    }

    fun resolveUrl(value: String, baseURL: URL): URL? {
        var url = value

        // A value not starting with "http" is appended to the base URL after its last slash, so
        // "seg/1.ts" against ".../a/index.m3u8" gives ".../a/seg/1.ts".
        if (!url.startsWith("http")) {
            // Construct base URL
            val baseString = baseURL.toString()
            val lastSlashIndex = baseString.lastIndexOf('/')
            val base = baseString.substring(0, lastSlashIndex + 1)
            url = base + url
        }
        return try {
            URL(url)
        } catch (e: MalformedURLException) {
            RxLogger.logError(e)
            // A value that still cannot form a URL is logged and yields null, which callers skip.
            null
        }
    }
}
