/*
 * Downloads one HLS media playlist into a single output file and can resume from a position stored
 * on the task. The playlist is read and parsed, and the segments inside the task's time range are
 * picked. They are fetched three at a time in parallel, and each batch goes to mergeSegments at
 * the running file position. After every batch, the segment index, file position and byte count
 * are written back to the task, which is what a later call resumes from. segmentAt turns a
 * playlist index into its URL and an inclusive byte range.
 */
package com.code.app.downloader.hls

import android.os.SystemClock
import callback.ProgressCallback
import com.code.app.downloader.model.DownloadStatus
import java.io.File
import java.net.URL
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import listener.DownloadListener
import ranges.RangeParts
import streams.PositionedOutputStream

/**
 * Downloads one media playlist ([kind] "video" or "audio") at [url] into [outFile]: the segments of
 * the chosen time range, three at a time, appended in order. Where [task] stopped before (its
 * segment index and file position), it goes on from there. Returns the path written.
 */
internal suspend fun downloadHlsStream(
    task: HlsDownloadTask2,
    listener: ProgressCallback,
    outFile: String,
    url: URL,
    kind: String
): String = coroutineScope {
    task.progressCallback = listener
    task.readPlaylist(url)
    val playlist = task.parsePlaylist(url)
    val all = playlist.segments.size
    if (all == 0) throw IllegalStateException("The $kind playlist has no segments: $url")
    // The time range (ms) picks the segments; an init segment (EXT-X-MAP, duration 0) stays first.
    var first = 0
    var last = all - 1
    // The list is narrowed only when start is 0 or more and end is after start; otherwise every
    // segment is taken.
    if (task.startOffset >= 0 && task.endOffset > task.startOffset) {
        first = task.findSegmentIndex(playlist.durations, task.startOffset).coerceAtLeast(0)
        // last is clamped between first and the final segment, so an end offset past the playlist
        // still gives a valid index.
        last = task.findSegmentIndex(playlist.durations, task.endOffset).coerceIn(first, all - 1)
    }
    val hasInit = playlist.durations.firstOrNull() == 0f && playlist.ranges.size == all
    // With an init segment, first 4 and last 6, indexes is [0, 4, 5, 6] and count is 4. When first
    // is 0, the init segment is already in the range.
    val indexes = (if (hasInit && first > 0) listOf(0) else emptyList()) + (first..last)
    val count = indexes.size

    // A saved position of the same playlist lets the download go on; otherwise it starts over.
    var done = if (task.segmentCount == count && task.currentSegmentIndex in 0 until count) task.currentSegmentIndex + 1 else 0
    // lastUpdateTime serves as the saved file position and startTime as the saved byte count, the
    // same fields written back after each batch.
    var filePos = if (done > 0) task.lastUpdateTime else 0L
    var downloaded = if (done > 0) task.startTime else 0L
    task.segmentCount = count
    task.status = DownloadStatus.DOWNLOADING

    val workDir = (task.context.getExternalFilesDirs("downloads").filterNotNull().firstOrNull() ?: task.context.cacheDir)
    val folder = File(workDir, "file_${task.downloadId}").apply { mkdirs() }
    val output = PositionedOutputStream(task.context, outFile)
    task.downloadListener = DownloadListener { output.close() }
    try {
        while (done < count) {
            task.checkNotCancelled(this)
            val started = SystemClock.elapsedRealtime()
            // Holds up to three (URL, range) pairs starting at position done, and the last batch
            // may be shorter.
            val batch = (done until minOf(done + 3, count)).map { pos -> segmentAt(playlist.segments, playlist.ranges, indexes[pos]) }
            val base = indexes[done]
            val files = listOf(
                async { task.segmentDownload(batch[0].first, base, folder, batch[0].second) },
                if (batch.size > 1) async { task.nextSegmentDownload(batch[1].first, base, folder, batch[1].second) } else null,
                if (batch.size > 2) async { task.secondNextSegmentDownload(batch[2].first, base, folder, batch[2].second) } else null
            ).filterNotNull().awaitAll()
            val written = task.mergeSegments(this, output, filePos, files)
            filePos += written
            downloaded += written
            done += batch.size
            // Elapsed time is at least 1 ms so the speed never divides by zero. written * 1000 /
            // elapsed gives bytes per second.
            val elapsed = (SystemClock.elapsedRealtime() - started).coerceAtLeast(1)
            // Before the end, the total is estimated from the average so far, so 3 MB after 3 of
            // 12 segments gives 12 MB.
            val total = if (done >= count) downloaded else downloaded * count / done
            task.currentSegmentIndex = done - 1
            task.lastUpdateTime = filePos
            task.startTime = downloaded
            task.totalBytes = total
            task.notifyProgress(done.toFloat() / count, written * 1000 / elapsed, downloaded, total, done - 1, count, filePos)
        }
        output.position = filePos
        output.truncate()
    } finally {
        // Runs whether the loop finishes or throws, clearing the listener and closing the stream,
        // and a failed close is ignored.
        task.downloadListener = null
        runCatching { output.close() }
    }
    task.totalBytes = filePos
    task.uri = task.safHelper.createUri(task.context, outFile, true)
    outFile
}

private fun segmentAt(segments: List<URL>, ranges: List<playlist.ByteRange>, index: Int): Pair<URL, RangeParts> {
    val range = ranges.getOrNull(index)
    // A range with off 100 and len 50 becomes 100..149 inclusive. A missing range or a length of 0
    // gives -1, -1.
    val parts = if (range != null && range.len > 0) RangeParts(range.off, range.off + range.len - 1) else RangeParts(-1, -1)
    return Pair(segments[index], parts)
}
