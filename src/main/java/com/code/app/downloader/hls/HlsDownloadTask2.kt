/*
 * Holds per-download state for an HLS fetch and the playlist steps it needs. readPlaylist buffers
 * the raw playlist lines over HTTP, and parsePlaylist turns those buffered lines into segment
 * URLs, durations and byte ranges, so readPlaylist must run first. findSegmentIndex maps a time in
 * milliseconds to a segment, and segment bytes are fetched on the IO dispatcher through
 * fetchSegment. activeConnections collects open connections so that disconnectAll can close them
 * together. status gates both progress reporting and the cancellation check.
 */
package com.code.app.downloader.hls

import android.content.Context
import android.net.Uri
import callback.ProgressCallback
import com.code.app.downloader.getDeviceInfo
import com.code.app.downloader.model.DownloadStatus
import com.code.app.safhelper.SafManagerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import listener.DownloadListener
import logging.RxLogger
import playlist.ByteRange
import playlist.ParsedPlaylist
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue

class HlsDownloadTask2(
  val context: Context,
  val downloadId: Int,
  val startOffset: Long,
  val endOffset: Long,
  val timeoutMillis: Long
) {

  internal val safHelper = SafManagerProvider.getInstance(context)

  var totalBytes = 0L
  var segmentCount = 0
  var lastUpdateTime = 0L
  var status = DownloadStatus.ADDED
  var currentSegmentIndex = -1
  var startTime = 0L
  var uri: Uri? = null
  var progressCallback: ProgressCallback? = null
  var downloadListener: DownloadListener? = null
  /**
   * Filled by readPlaylist, and parsePlaylist reads only this buffer, never the network.
   */
  private val playlistLines = ArrayList<String>()

  /**
   * A concurrent queue, so iterating it in disconnectAll tolerates connections being added from
   * other threads.
   */
  internal val activeConnections = LinkedBlockingQueue<HttpURLConnection>()

  fun disconnectAll() {
    activeConnections.forEach { connection ->
      try {
        connection.disconnect()
      } catch (e: Throwable) {
        RxLogger.logError(e)
      }
    }
    activeConnections.clear()
  }

  fun readPlaylist(url: URL) {
    val connection = url.openConnection() as HttpURLConnection
    try {
      connection.setRequestProperty("User-Agent", getDeviceInfo(context))
      connection.connect()
      // Reads lines until end of stream; use closes the reader and finally disconnects even when
      // reading throws.
      BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
        var line: String?
        while (reader.readLine().also { line = it } != null) {
          playlistLines.add(line!!)
        }
      }
    } finally {
      connection.disconnect()
    }
  }

  suspend fun downloadSegments(
    segmentUrl: URL,
    segmentIndex: Int,
    folder: File,
    startByte: Int,
    endByte: Int
  ): Pair<Long, File> = withContext(Dispatchers.IO) {
    // A sub-range is fetched as length@offset; -1 fetches the whole segment.
    val length = if (startByte >= 0 && endByte >= startByte) endByte - startByte + 1 else -1
    // Example: startByte 100 and endByte 199 give length 100, while endByte 50 gives -1, which
    // fetches the whole segment.
    fetchSegment(this, length, startByte, folder, segmentIndex, segmentUrl)
  }

  /**
   * Returns the first index where the running total, with seconds scaled to milliseconds, reaches
   * target. If target is never reached it returns the last index, and an empty list gives -1.
   * Example: durations [4, 4, 4] and target 9000 give sums 4000, 8000, 12000, so the result is 2.
   */
  fun findSegmentIndex(durations: List<Float>, target: Long): Int {
    var sum = 0f
    var last = -1
    for (i in durations.indices) {
      sum += (durations[i] * 1000).toFloat()
      if (sum >= target) return i
      last = i
    }
    return last
  }

  fun parsePlaylist(playlistUrl: URL): ParsedPlaylist {
    var totalDuration = 0f
    val segments = LinkedList<URL>()
    val durations = ArrayList<Float>()
    val ranges = ArrayList<ByteRange>()
    // A BYTERANGE applies to the next URI; without @offset it starts where the previous one ended.
    var pendingRange: ByteRange? = null
    var nextOffset = 0
    for (line in playlistLines) {
      // Strips spaces and control characters from both ends
      val trimmed = line.trim { it <= ' ' }
      if (trimmed.isEmpty()) continue
      when {
        trimmed.startsWith("#EXTINF") -> {
          // Example: "#EXTINF:4.5,title" gives parts[1] "4.5,title", which parses to 4.5.
          val parts = trimmed.split(":")
          if (parts.size >= 2) {
            try {
              val dur = parts[1].split(",")[0].toFloat()
              totalDuration += dur
              durations.add(dur)
            } catch (e: Throwable) {
              // an unparsable duration is skipped
            }
          }
        }

        trimmed.startsWith("#EXT-X-MAP") -> {
          // The init section gets a zero duration beside its URL, keeping durations index-aligned
          // with segments.
          durations.add(0f)
          val uri = hlsAttribute(trimmed, "URI")
          // Values not starting with "http" are resolved against the playlist's directory.
          val mapUrl = if (!uri.startsWith("http")) URL(getBaseUrl(playlistUrl) + uri) else URL(uri)
          segments.add(mapUrl)
          val br = hlsAttribute(trimmed, "BYTERANGE")
          if (br.isNotEmpty()) {
            // Example: "720@0" gives ByteRange(720, 0). A missing offset defaults to 0, and
            // nextOffset is left unchanged.
            val parts = br.split("@")
            val len = parts.firstOrNull()?.toIntOrNull()
            val off = parts.getOrNull(1)?.toIntOrNull()
            if (len != null && len > 0) {
              ranges.add(ByteRange(len, off ?: 0))
            }
          } else {
            // A length of -1 means the whole resource is fetched.
            ranges.add(ByteRange(-1, 0))
          }
        }

        trimmed.startsWith("#EXT-X-BYTERANGE") -> {
          val parts = trimmed.split(":")
          if (parts.size >= 2) {
            val brParts = parts[1].split("@")
            val len = brParts.firstOrNull()?.toIntOrNull()
            val off = brParts.getOrNull(1)?.toIntOrNull()
            if (len != null && len > 0) {
              // Example: "#EXT-X-BYTERANGE:500" after a range ending at byte 1000 gives
              // ByteRange(500, 1000).
              pendingRange = ByteRange(len, off ?: nextOffset)
            }
          }
        }

        // Any non-blank line that is not a tag is treated as a segment URI.
        !trimmed.startsWith("#") -> {
          val segUrl =
            if (!trimmed.startsWith("http")) URL(getBaseUrl(playlistUrl) + trimmed) else URL(
              trimmed
            )
          segments.add(segUrl)
          val range = pendingRange ?: ByteRange(-1, 0)
          ranges.add(range)
          // Example: ByteRange(500, 1000) sets nextOffset to 1500. Clearing pendingRange below
          // limits each range to this one URI.
          if (range.len > 0) nextOffset = range.off + range.len
          pendingRange = null
        }
      }
    }
    return ParsedPlaylist(totalDuration, segments, durations, ranges)
  }

  fun notifyProgress(
    progress: Float, speed: Long, downloadedBytes: Long,
    totalBytes: Long, segmentIndex: Int,
    totalSegments: Int, filePos: Long
  ) {
    // Progress is suppressed once the download is cancelled.
    if (status == DownloadStatus.CANCELLED) return
    var etaMs = 0L
    if (speed > 0L) {
      // Integer division truncates to whole seconds before scaling: 10000 bytes left at 3000 B/s
      // gives 3000 ms.
      etaMs = (totalBytes - downloadedBytes) / speed * 1000
    }
    progressCallback?.onProgress(
      downloadId, progress, speed,
      downloadedBytes,
      totalBytes, etaMs, segmentIndex,
      totalSegments, filePos,
    )
  }

  fun checkNotCancelled(scope: CoroutineScope) {
    // On the JVM this is the exception type coroutines treat as cancellation.
    if (status == DownloadStatus.CANCELLED || !scope.isActive) throw CancellationException("Download was cancelled")
  }

  // Directory part of the URL, including the trailing slash
  fun getBaseUrl(url: URL): String {
    val s = url.toString()
    val lastSlash = s.lastIndexOf('/')
    return s.substring(startIndex = 0, endIndex = lastSlash + 1)
  }
}
