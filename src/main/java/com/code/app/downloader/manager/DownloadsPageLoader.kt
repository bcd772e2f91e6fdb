/*
 * Builds one page of the download list. It first syncs the manager's downloads with the given
 * fetch and HLS lists on the IO dispatcher. It then filters the downloads by status and type,
 * sorts them, and regroups them so active items come first. Finally it hands a slice and a summary
 * to the callback, and the summary covers every filtered item, not only the page.
 */
package com.code.app.downloader.manager

import com.tonyodev.fetch2.Download
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.downloader.model.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.LinkedList

object DownloadsPageLoader {
    suspend fun load(
        manager: DownloadManager,
        showSummary: Boolean,
        sort: SortOrder,
        page: Int,
        pageSize: Int,
        callback: ((List<DownloadUpdate>, DownloadSummary) -> Unit)?,
        downloads: List<Download>,
        hlsDownloads: List<DownloadUpdate>,
        filterByStatus: DownloadStatus,
        filterByType: Int
    ) {
        // This is awaited, so manager.downloads already reflects both lists when filtering starts.
        withContext(Dispatchers.IO) { SyncDownloadsCoroutine(manager, downloads, hlsDownloads).run() }
        if (showSummary) manager.syncSummary()

        val filtered = ArrayList<DownloadUpdate>()
        val status = filterByStatus
        for (item in manager.downloads) {
            // UNKNOWN applies no filter, DOWNLOADING also matches STARTED, and QUEUED also matches
            // CANCELLED and ADDED.
            val statusMatches = status == DownloadStatus.UNKNOWN ||
                    status == item.status ||
                    (status == DownloadStatus.DOWNLOADING && item.status == DownloadStatus.STARTED) ||
                    (status == DownloadStatus.QUEUED &&
                            (item.status == DownloadStatus.CANCELLED || item.status == DownloadStatus.ADDED))
            // -1 accepts any type; otherwise 0 is gif, 1 still image, 2 video, 3 audio and 4
            // image-video.
            val typeMatches = filterByType == -1 ||
                    (filterByType == 0 && item.isGif()) ||
                    (filterByType == 2 && item.isVideo) ||
                    (filterByType == 3 && item.isAudio) ||
                    (filterByType == 1 && item.isStillImage()) ||
                    (filterByType == 4 && item.isImageVideo())
            if (!statusMatches || !typeMatches) continue
            filtered.add(item)
        }

        val sorted = ArrayList(filtered)
        // These map to DownloadComparator kinds, whose descending variants are 3, 4 and 5.
        val comparatorKind = when (sort) {
            SortOrder.TITLE_ASC -> 0
            SortOrder.TITLE_DESC -> 3
            SortOrder.CREATED_ASC -> 1
            SortOrder.CREATED_DESC -> 4
            SortOrder.SIZE_ASC -> 2
            SortOrder.SIZE_DESC -> 5
        }
        if (sorted.size > 1) sorted.sortWith(DownloadComparator(comparatorKind))

        // For example, page 2 with pageSize 20 gives 40 to 60, and with 45 items the end is
        // clamped to 45.
        val startIndex = page * pageSize
        var endIndex = pageSize + startIndex
        if (endIndex >= sorted.size) endIndex = sorted.size

        // This summarizes the whole filtered list before it is sliced.
        val pageSummary = manager.summarize(sorted)

        val downloading = LinkedList<DownloadUpdate>()
        val pending = LinkedList<DownloadUpdate>()
        val others = LinkedList<DownloadUpdate>()
        // Each item lands in exactly one group and each group keeps the sort order, so the size is
        // unchanged and the earlier bounds still fit.
        for (d in sorted) {
            when (d.status) {
                DownloadStatus.DOWNLOADING -> downloading.add(d)
                DownloadStatus.CONNECTING, DownloadStatus.STARTED, DownloadStatus.QUEUED,
                DownloadStatus.ADDED, DownloadStatus.ERROR, DownloadStatus.CANCELLED,
                DownloadStatus.PAUSED -> pending.add(d)
                else -> others.add(d)
            }
        }
        sorted.clear()
        sorted.addAll(downloading)
        sorted.addAll(pending)
        sorted.addAll(others)

        // A start that is negative, past the end, or not before the end gives an empty page, and
        // the summary is still delivered.
        if (startIndex < 0 || startIndex >= sorted.size || startIndex >= endIndex) {
            callback?.invoke(emptyList(), pageSummary)
        } else {
            // subList is a view of sorted, not a copy.
            callback?.invoke(sorted.subList(startIndex, endIndex), pageSummary)
        }
    }
}
