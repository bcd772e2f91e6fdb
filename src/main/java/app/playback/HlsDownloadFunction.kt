/*
 * Builds a function object whose integer kind, fixed at construction, decides what each call to
 * invoke does with its single argument. Depending on the kind, a call reads every row of the
 * hlsdownload table into HlsDownload objects, fills in a dialog's text and button, sets up a
 * fragment's toolbar, pulls a string out of a URI permission, regex match or list item, or starts
 * playback. The kind is the only state. Each call casts p1 to the type its kind expects, so
 * passing the wrong type throws ClassCastException. Kinds 2, 3, 4 and 10, and any kind below 0 or
 * above 21, have no branch and return 1000L.
 */
package app.playback

import android.content.Context
import android.content.UriPermission
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import dialogs.DialogConfig
import app.download.db.MultiTypeHolder
import app.download.hls.HlsDownload
import app.listeners.IndexedClickListener
import app.regex.MatcherResult
import app.sql.SqlConnection
import app.sql.SqlStatement
import com.code.app.view.main.listinput.ListInputItem
import com.code.app.view.more.MoreTabFragment

// Each kind selects one of several unrelated single-argument functions.
class HlsDownloadFunction(val kind: Int) : (Any?) -> Any? {

    /**
     * The MultiTypeHolder argument is ignored and only kind is kept, so this constructor behaves
     * exactly like the primary one.
     */
    constructor(dummy: MultiTypeHolder, kind: Int) : this(kind) {}

    /**
     * Reads every row of hlsdownload through the SqlConnection passed as p1 and returns them as an
     * ArrayList of HlsDownload in the order the cursor yields them. An empty table gives an empty
     * list.
     */
    private fun loadHlsDownloads(p1: Any?): Any {
        val db = p1 as SqlConnection
        val cursor = db.prepare("SELECT * FROM hlsdownload")
        val result = ArrayList<HlsDownload>()
        try {
            // Each column's position is looked up by name once, before any row is read, so the
            // loop below reads every field by index instead of by name.
            val uidInt = androidx.room.util.a_2.h(cursor, "uid")
            val urlInt = androidx.room.util.a_2.h(cursor, "url")
            val origUrlInt = androidx.room.util.a_2.h(cursor, "orig_url")
            val titleInt = androidx.room.util.a_2.h(cursor, "title")
            val fileInt = androidx.room.util.a_2.h(cursor, "file")
            val thumbnailInt = androidx.room.util.a_2.h(cursor, "thumbnail")
            val groupUidInt = androidx.room.util.a_2.h(cursor, "group_uid")
            val groupTitleInt = androidx.room.util.a_2.h(cursor, "group_title")
            val mimeTypeInt = androidx.room.util.a_2.h(cursor, "mime_type")
            val isImageInt = androidx.room.util.a_2.h(cursor, "isImage")
            val isVideoInt = androidx.room.util.a_2.h(cursor, "isVideo")
            val createdAtInt = androidx.room.util.a_2.h(cursor, "createdAt")
            val metadataInt = androidx.room.util.a_2.h(cursor, "metadata")
            val downloadedBytesInt = androidx.room.util.a_2.h(cursor, "downloadedBytes")
            val totalSizeInt = androidx.room.util.a_2.h(cursor, "totalSize")
            val statusInt = androidx.room.util.a_2.h(cursor, "status")
            val totalSegmentsInt = androidx.room.util.a_2.h(cursor, "totalSegments")
            val downloadedSegmentsInt = androidx.room.util.a_2.h(cursor, "downloadedSegments")
            val downloadedSegmentsFilePosInt = androidx.room.util.a_2.h(cursor, "downloadedSegmentsFilePos")
            val regionLengthInt = androidx.room.util.a_2.h(cursor, "regionLength")
            val regionStartInt = androidx.room.util.a_2.h(cursor, "regionStart")
            val regionEndInt = androidx.room.util.a_2.h(cursor, "regionEnd")
            val fileUriInt = androidx.room.util.a_2.h(cursor, "fileUri")
            val bandwidthInt = androidx.room.util.a_2.h(cursor, "bandwidth")
            val mediaUrlInt = androidx.room.util.a_2.h(cursor, "mediaUrl")
            val typeInt = androidx.room.util.a_2.h(cursor, "type")
            val downloadParentIdInt = androidx.room.util.a_2.h(cursor, "downloadParentId")
            val mediaDownloadedBytesInt = androidx.room.util.a_2.h(cursor, "mediaDownloadedBytes")
            val mediaTotalSizeInt = androidx.room.util.a_2.h(cursor, "mediaTotalSize")
            val mediaStatusInt = androidx.room.util.a_2.h(cursor, "mediaStatus")
            val mediaTotalSegmentsInt = androidx.room.util.a_2.h(cursor, "mediaTotalSegments")
            val mediaDownloadedSegmentsInt = androidx.room.util.a_2.h(cursor, "mediaDownloadedSegments")
            val mediaDownloadedSegmentsFilePosInt = androidx.room.util.a_2.h(cursor, "mediaDownloadedSegmentsFilePos")
            // step moves to the next row and returns false after the last one, which ends the
            // loop.
            while (cursor.step()) {
                // Integer columns are read as Long and narrowed with toInt, which keeps only the
                // low 32 bits. A stored value above Int.MAX_VALUE, for example 2147483648, would
                // wrap to a negative number.
                val uid = cursor.getLong(uidInt).toInt()
                // Nullable columns are checked with isNull first, so SQL NULL becomes Kotlin null
                // instead of being read as text or a number.
                val url = if (cursor.isNull(urlInt)) null else cursor.getText(urlInt)
                val origUrl = if (cursor.isNull(origUrlInt)) null else cursor.getText(origUrlInt)
                val title = if (cursor.isNull(titleInt)) null else cursor.getText(titleInt)
                val file = if (cursor.isNull(fileInt)) null else cursor.getText(fileInt)
                val thumbnail = if (cursor.isNull(thumbnailInt)) null else cursor.getText(thumbnailInt)
                val groupUid = if (cursor.isNull(groupUidInt)) null else cursor.getText(groupUidInt)
                val groupTitle = if (cursor.isNull(groupTitleInt)) null else cursor.getText(groupTitleInt)
                val mimeType = if (cursor.isNull(mimeTypeInt)) null else cursor.getText(mimeTypeInt)
                // Flags are stored as integers. Any nonzero value, such as 1 or 2, reads as true,
                // and 0 reads as false.
                val isImage = cursor.getLong(isImageInt).toInt() != 0
                val isVideo = cursor.getLong(isVideoInt).toInt() != 0
                // Timestamps, byte counts and file positions stay Long and keep their full 64-bit
                // range, unlike the segment counts, which are narrowed.
                val createdAt = cursor.getLong(createdAtInt)
                val metadata = if (cursor.isNull(metadataInt)) null else cursor.getText(metadataInt)
                val downloadedBytes = cursor.getLong(downloadedBytesInt)
                val totalSize = cursor.getLong(totalSizeInt)
                val status = if (cursor.isNull(statusInt)) null else cursor.getText(statusInt)
                val totalSegments = cursor.getLong(totalSegmentsInt).toInt()
                val downloadedSegments = cursor.getLong(downloadedSegmentsInt).toInt()
                val downloadedSegmentsFilePos = cursor.getLong(downloadedSegmentsFilePosInt)
                val regionLength = if (cursor.isNull(regionLengthInt)) null else cursor.getLong(regionLengthInt)
                val regionStart = if (cursor.isNull(regionStartInt)) null else cursor.getLong(regionStartInt)
                val regionEnd = if (cursor.isNull(regionEndInt)) null else cursor.getLong(regionEndInt)
                val fileUri = if (cursor.isNull(fileUriInt)) null else cursor.getText(fileUriInt)
                val bandwidth = if (cursor.isNull(bandwidthInt)) null else cursor.getLong(bandwidthInt)
                val mediaUrl = if (cursor.isNull(mediaUrlInt)) null else cursor.getText(mediaUrlInt)
                val type = cursor.getLong(typeInt).toInt()
                val downloadParentId = cursor.getLong(downloadParentIdInt).toInt()
                val mediaDownloadedBytes = cursor.getLong(mediaDownloadedBytesInt)
                val mediaTotalSize = cursor.getLong(mediaTotalSizeInt)
                val mediaStatus = if (cursor.isNull(mediaStatusInt)) null else cursor.getText(mediaStatusInt)
                val mediaTotalSegments = cursor.getLong(mediaTotalSegmentsInt).toInt()
                val mediaDownloadedSegments = cursor.getLong(mediaDownloadedSegmentsInt).toInt()
                val mediaDownloadedSegmentsFilePos = cursor.getLong(mediaDownloadedSegmentsFilePosInt)
                // The arguments are positional, so their order must match the HlsDownload
                // constructor's parameter order exactly. Swapping two adjacent Long values would
                // still compile but store each value in the wrong property.
                result.add(
                    HlsDownload(
                        uid, url, origUrl, title, file, thumbnail, groupUid, groupTitle, mimeType,
                        isImage, isVideo, createdAt, metadata, downloadedBytes, totalSize, status,
                        totalSegments, downloadedSegments, downloadedSegmentsFilePos, regionLength,
                        regionStart, regionEnd, fileUri, bandwidth, mediaUrl, type, downloadParentId,
                        mediaDownloadedBytes, mediaTotalSize, mediaStatus, mediaTotalSegments,
                        mediaDownloadedSegments, mediaDownloadedSegmentsFilePos
                    )
                )
            }
        } finally {
            // Closing in finally releases the statement even when reading a row or building an
            // object throws partway through.
            cursor.close()
        }
        return result
    }

    /**
     * Branches that use return exit at once. The others yield the value of the when expression,
     * which is Unit for the setup branches and the PlaybackManager for kind 0.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val context = p1 as Context
                // The shared cache directory is stored before the manager is constructed, and the
                // new manager becomes the result of kind 0.
                app.playback.PlaybackConstants.cacheFile = context.cacheDir
                // The manager receives the application context instead of p1 itself, so it does
                // not hold a shorter-lived context such as an Activity.
                app.playback.PlaybackManager(context.applicationContext, 2, true, false)
            }
            // Kinds 1 and 14 ignore their argument and return Unit.
            1 -> Unit
            5 -> {
                val item = p1 as MatcherResult
                // group() returns the whole matched text, so a match of "http" yields "http:".
                val group = item.matcher.group()
                val groupAndColon = group + ":"
                return groupAndColon
            }
            6 -> {
                val source = p1 as String
                try {
                    val host = Uri.parse(source).host
                    return host ?: source
                } catch (ignore: Throwable) {}
                return source
            }
            7 -> {
                // The dialog kinds 7, 16, 19, 20 and 21 only set resource IDs and a positive
                // button on the DialogConfig, then return Unit.
                val alert = p1 as DialogConfig
                alert.messageRes = 2131951852
                // The second argument is null, so this code attaches no click action to the
                // positive button.
                alert.positiveButton(2131951689, null)
                Unit
            }
            8 -> {
                val listInputItem = p1 as ListInputItem
                val title = listInputItem.title
                return title
            }
            9 -> {
                val cursor = p1 as SqlStatement
                // Advances the statement by one row and returns step's Boolean, which is true
                // while a row is available.
                val next = cursor.step()
                return next
            }
            // Kinds 11, 12 and 15 behave identically: each returns the permission's URI as a
            // string.
            11 -> {
                val permission = p1 as UriPermission
                val uri = permission.uri
                val uriString = uri.toString()
                return uriString
            }
            12 -> {
                val permission = p1 as UriPermission
                val uri = permission.uri
                val uriString = uri.toString()
                return uriString
            }
            13 -> {
                // Kind 13 hands p1 to loadHlsDownloads, so here p1 must be a SqlConnection.
                return loadHlsDownloads(p1)
            }
            14 -> Unit
            15 -> {
                val permission = p1 as UriPermission
                val uri = permission.uri
                val uriString = uri.toString()
                return uriString
            }
            16 -> {
                val alert = p1 as DialogConfig
                alert.messageRes = 2131952147
                alert.positiveButton(2131951676, null)
                Unit
            }
            17 -> {
                val moreTabFragment = p1 as MoreTabFragment
                // binding is read again and F_3 is cast to Toolbar again for each use. The steps
                // run in this order: icon first, then the navigation listener, then the menu
                // refresh.
                val x = moreTabFragment.binding
                val toolbar = x.F_3 as Toolbar
                toolbar.setNavigationIcon(2131231083)
                val x3 = moreTabFragment.binding
                val toolbar2 = x3.F_3 as Toolbar
                // The listener wraps this same fragment, so a tap on the navigation icon is routed
                // back to it.
                val listener = IndexedClickListener(moreTabFragment, 6)
                toolbar2.setNavigationOnClickListener(listener)
                moreTabFragment.refreshMenuItems()
                Unit
            }
            18 -> {
                // Returns the argument unchanged. A null or non-String p1 makes the cast throw.
                val uriString = p1 as String
                return uriString
            }
            19 -> {
                val alert = p1 as DialogConfig
                alert.titleRes = 2131951830
                alert.messageRes = 2131951827
                // Kind 19 is the only dialog kind that also sets a title and turns cancelable off.
                // Kinds 20 and 7 set just a message and a button.
                alert.cancelable = false
                alert.positiveButton(2131951689, null)
                Unit
            }
            20 -> {
                val alert = p1 as DialogConfig
                alert.messageRes = 2131951886
                alert.positiveButton(2131951676, null)
                Unit
            }
            21 -> {
                val alert = p1 as DialogConfig
                // Kind 21 sets a title and a message but leaves cancelable as the DialogConfig
                // already had it.
                alert.titleRes = 2131951822
                alert.messageRes = 2131951821
                alert.positiveButton(2131951676, null)
                Unit
            }
            else -> {
                // Fallback for any kind without a branch, for example 3 or 22.
                return 1000L
            }
        }
    }
}
