package com.code.app.downloader.hls

import kotlinx.coroutines.CoroutineScope
import okio.buffer
import okio.sink
import okio.source
import streams.PositionedOutputStream
import java.io.File
import java.io.FileInputStream

/**
 * Writes the downloaded segment files into the output stream starting at [filePos],
 * then deletes each temp file. Returns the total size of the segments.
 */
internal suspend fun HlsDownloadTask2.mergeSegments(
    scope: CoroutineScope,
    outputStreamC: PositionedOutputStream,
    filePos: Long,
    segmentFiles: List<Pair<Long, File>?>
): Long {
    checkNotCancelled(scope)
    // Positioning first makes these segments land at filePos rather than wherever the stream last
    // stopped.
    outputStreamC.position = filePos
    checkNotCancelled(scope)

    // This sink is flushed but never closed, so outputStreamC stays open for the caller.
    val outStream = outputStreamC.sink().buffer()
    var filesize: Long = 0
    checkNotCancelled(scope)
    segmentFiles.forEach {
        checkNotCancelled(scope)
        it?.second?.apply {
            FileInputStream(this).source().buffer().use { input ->
                checkNotCancelled(scope)
                outStream.writeAll(input)
                outStream.flush()
            }
        }
        // Sums reported lengths, e.g. 100 and 250 give 350; null entries add 0.
        filesize += it?.first ?: 0L
    }
    checkNotCancelled(scope)
    outStream.flush()

    // Temp files are deleted only after every segment has been written.
    segmentFiles.forEach {
        it?.second?.apply {
            safHelper.deleteFile(context, this)
        }
    }
    return filesize
}
