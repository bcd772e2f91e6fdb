/*
 * Room insert adapter that turns a DownloadEntity into one row of the HLSDownload table.
 * createQuery supplies an INSERT OR ABORT statement with 33 positional parameters, and bind fills
 * them in column order from the entity's fields, once per entity before the statement is executed.
 * The public constructor selects mode 1, which falls to the else branch, so every bind call casts
 * its argument to DownloadEntity. Because of OR ABORT, a constraint violation aborts the statement
 * and leaves the existing row alone rather than replacing it.
 */
package app.download.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import entity.DownloadEntity

/**
 * Binds a DownloadEntity to the 33 parameters of the HLSDownload insert (mode 0, the Fetch2 requests
 * row, is in RequestBinder.library.kt).
 */
class RequestBinder<T> private constructor(private val mode: Int) : EntityInsertAdapter<T>() {

    /**
     * The only constructor callable from outside; mode 1 is handled by bind's else branch.
     */
    constructor() : this(1)

    /**
     * The column order here sets the parameter numbers: uid is ?1 and
     * mediaDownloadedSegmentsFilePos is ?33. Adding or moving a column means changing this string
     * and every index in bind together.
     */
    public override fun createQuery(): String =
        "INSERT OR ABORT INTO `HLSDownload` (`uid`,`url`,`orig_url`,`title`,`file`,`thumbnail`,`group_uid`,`group_title`,`mime_type`,`isImage`,`isVideo`,`createdAt`,`metadata`,`downloadedBytes`,`totalSize`,`status`,`totalSegments`,`downloadedSegments`,`downloadedSegmentsFilePos`,`regionLength`,`regionStart`,`regionEnd`,`fileUri`,`bandwidth`,`mediaUrl`,`type`,`downloadParentId`,`mediaDownloadedBytes`,`mediaTotalSize`,`mediaStatus`,`mediaTotalSegments`,`mediaDownloadedSegments`,`mediaDownloadedSegmentsFilePos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Each nullable field is read into a local once and then bound either as NULL or as its value,
     * so the null check and the bound value come from the same read.
     */
    public override fun bind(statement: SQLiteStatement, entity: T) {
        when (mode) {
            else -> {
                val record = entity as DownloadEntity
                // uid is widened with toLong() because bindLong only takes a Long.
                statement.bindLong(1, record.uid.toLong())
                val url = record.url
                if (url == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, url)
                }
                val origUrl = record.origUrl
                if (origUrl == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, origUrl)
                }
                val title = record.title
                if (title == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, title)
                }
                val file = record.file
                if (file == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, file)
                }
                val thumbnail = record.thumbnail
                if (thumbnail == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, thumbnail)
                }
                val groupUid = record.groupUid
                if (groupUid == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, groupUid)
                }
                val groupTitle = record.groupTitle
                if (groupTitle == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, groupTitle)
                }
                val mimeType = record.mimeType
                if (mimeType == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, mimeType)
                }
                // Columns 10 and 11 receive 1 for true and 0 for false, so readers must treat any
                // nonzero value as true.
                statement.bindLong(10, (if (record.isImage) 1 else 0).toLong())
                statement.bindLong(11, (if (record.isVideo) 1 else 0).toLong())
                statement.bindLong(12, record.createdAt)
                val metadata = record.metadata
                if (metadata == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, metadata)
                }
                statement.bindLong(14, record.downloadedBytes)
                statement.bindLong(15, record.totalSize)
                // status is bound as text, unlike the requests table, whose _status is read back
                // as an integer.
                val status = record.status
                if (status == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, status)
                }
                // The segment counts are Ints widened to Long, while the file position is already
                // a Long and is bound unchanged.
                statement.bindLong(17, record.totalSegments.toLong())
                statement.bindLong(18, record.downloadedSegments.toLong())
                statement.bindLong(19, record.downloadedSegmentsFilePos)
                // Columns 20, 21, 22 and 24 are nullable numbers, bound with bindLong; the other nullable
                // columns are text.
                val regionLength = record.regionLength
                if (regionLength == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindLong(20, regionLength)
                }
                val regionStart = record.regionStart
                if (regionStart == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindLong(21, regionStart)
                }
                val regionEnd = record.regionEnd
                if (regionEnd == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindLong(22, regionEnd)
                }
                val fileUri = record.fileUri
                if (fileUri == null) {
                    statement.bindNull(23)
                } else {
                    statement.bindText(23, fileUri)
                }
                val bandwidth = record.bandwidth
                if (bandwidth == null) {
                    statement.bindNull(24)
                } else {
                    statement.bindLong(24, bandwidth)
                }
                val mediaUrl = record.mediaUrl
                if (mediaUrl == null) {
                    statement.bindNull(25)
                } else {
                    statement.bindText(25, mediaUrl)
                }
                // type and downloadParentId are non-null Ints, so a parent id of 0 is stored as 0
                // and not as NULL.
                statement.bindLong(26, record.type.toLong())
                statement.bindLong(27, record.downloadParentId.toLong())
                statement.bindLong(28, record.mediaDownloadedBytes)
                statement.bindLong(29, record.mediaTotalSize)
                val mediaStatus = record.mediaStatus
                if (mediaStatus == null) {
                    statement.bindNull(30)
                } else {
                    statement.bindText(30, mediaStatus)
                }
                statement.bindLong(31, record.mediaTotalSegments.toLong())
                statement.bindLong(32, record.mediaDownloadedSegments.toLong())
                // The last parameter; its index must equal the 33 placeholders in createQuery.
                statement.bindLong(33, record.mediaDownloadedSegmentsFilePos)
            }
        }
    }
}
