package paging

import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate

/** A page of downloads: (items, page index, total count, summary). */
typealias PageListener = (List<DownloadUpdate>, Int, Int, DownloadSummary?) -> Unit
