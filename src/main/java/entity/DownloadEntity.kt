package entity

import androidx.room.Ignore

/** One row of the HLS downloader's `HLSDownload` table (columns in this order). */
class DownloadEntity(
    var uid: Int = 0,
    var url: String? = null,
    var origUrl: String? = null,
    var title: String? = null,
    var file: String? = null,
    var thumbnail: String? = null,
    var groupUid: String? = null,
    var groupTitle: String? = null,
    var mimeType: String? = null,
    var isImage: Boolean = false,
    var isVideo: Boolean = false,
    var createdAt: Long = 0L,
    var metadata: String? = null,
    var downloadedBytes: Long = 0L,
    var totalSize: Long = 0L,
    var status: String? = null,
    var totalSegments: Int = 0,
    var downloadedSegments: Int = 0,
    var downloadedSegmentsFilePos: Long = 0L,
    var regionLength: Long? = null,
    var regionStart: Long? = null,
    var regionEnd: Long? = null,
    var fileUri: String? = null,
    var bandwidth: Long? = null,
    var mediaUrl: String? = null,
    var type: Int = 0,
    var downloadParentId: Int = 0,
    var mediaDownloadedBytes: Long = 0L,
    var mediaTotalSize: Long = 0L,
    var mediaStatus: String? = null,
    var mediaTotalSegments: Int = 0,
    var mediaDownloadedSegments: Int = 0,
    var mediaDownloadedSegmentsFilePos: Long = 0L
) {
    /** Whether the file was found on the last load; not stored. */
    @Ignore
    @Transient
    var fileExists: Boolean = true

    /** Other names the HLS downloader reads: id = downloadId = uid, filePath = file, fileName = title, streamUrl = mediaUrl. */
    val id: Int get() = uid
    val downloadId: Int get() = uid
    var filePath: String
        get() = file ?: ""
        set(value) { file = value }
    var fileName: String?
        get() = title
        set(value) { title = value }
    val streamUrl: String? get() = mediaUrl
}
