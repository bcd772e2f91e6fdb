/*
 * Downloads one HLS segment, or a byte range of it, into a file in the given folder, retrying on
 * failure. The file name is built from a nanosecond timestamp, the segment index, the range and
 * the URL's file name. If the path would reach 255 characters, an MD5-hashed name is used instead.
 * Each attempt adds its connection to activeConnections while it is open and checks for
 * cancellation between steps. Returns the number of bytes written and the file.
 */
package com.code.app.downloader.hls

import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.model.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okio.buffer
import okio.sink
import okio.source
import logging.RxLogger
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Downloads a single HLS segment into [folder] with retry logic, streaming to a file with okio.
 */
internal suspend fun HlsDownloadTask2.fetchSegment(
    scope: CoroutineScope,
    rangeLength: Int,
    rangeOffset: Int,
    folder: File,
    segmentIndex: Int,
    segmentUrl: URL
): Pair<Long, File> {

    var range = ""
    if (rangeLength > 0) {
        // The end of the range is inclusive, as HTTP Range requires: length 100 at offset 200
        // gives "200-299".
        range = "$rangeOffset-${rangeLength + rangeOffset - 1}"
    }

    var rangeTemp = ""
    if (range.isNotEmpty()) {
        rangeTemp = "${range}_"
    }

    val timestamp = System.nanoTime().toString()

    // The timestamp keeps names from separate calls apart, even for the same index and URL.
    val segmentName = "seg_${timestamp}_${segmentIndex}_${rangeTemp}${java.io.File(segmentUrl.file).name}"

    var byteLength: Long = 0
    var onlyOnce = false
    var attempt = 0
    var segmentFile = File(folder, segmentName)
    // Use a shorter, hashed name when the path gets too long
    if(segmentFile.absolutePath.length >= 255) {
        // Only the base name is hashed; the extension is kept and the timestamp is left out.
        val fl = File(segmentUrl.file)
        val ext = fl.extension
        val fname = fl.nameWithoutExtension
        val originalFileName = MessageDigest.getInstance("MD5")
            .digest(fname.toByteArray())
            .let { BigInteger(1, it).toString(16).padStart(32, '0') }
        val segmentName = "seg_${segmentIndex}_${rangeTemp}$originalFileName.$ext"

        segmentFile = File(folder, segmentName)
    }

    // There are at most four attempts, two seconds apart: attempts 0, 1 and 2 retry on failure,
    // and a failure with attempt at 3 rethrows.
    do {
        checkNotCancelled(scope)
        var httpConn: HttpURLConnection? = null
        try {
            httpConn = segmentUrl.openConnection() as HttpURLConnection
            activeConnections.add(httpConn)

            checkNotCancelled(scope)

            val userAgent = FileNameUtils.getDeviceInfo(context)
            httpConn.setRequestProperty("User-Agent", userAgent)
            if (range.isNotEmpty()) {
                httpConn.setRequestProperty("Range", "bytes=$range")
            }
            httpConn.connect()

            checkNotCancelled(scope)

            val source = httpConn.inputStream.source().buffer()
            source.use { input ->
                checkNotCancelled(scope)
                // Opening the output stream truncates the file, so a retry overwrites any partial
                // data from a failed attempt.
                segmentFile.outputStream().sink().buffer().use { sink ->
                    byteLength = sink.writeAll(input)
                    sink.flush()
                }
            }
            onlyOnce = true
            activeConnections.remove(httpConn)
        } catch (e: Exception) {
            // Give up when cancelled or out of retries.
            if (status == DownloadStatus.CANCELLED || attempt >= 3) {
                RxLogger.logError(e)
                throw e
            }
            attempt++
            delay(2000)
        } finally {
            // This also runs on the failure paths, so a failed connection is always taken out of
            // activeConnections.
            httpConn?.let { activeConnections.remove(it) }
        }
    } while (!onlyOnce)

    return Pair(byteLength, segmentFile)
}
