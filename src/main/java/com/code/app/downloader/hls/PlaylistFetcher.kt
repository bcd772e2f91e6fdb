/*
 * Downloads a playlist over HTTP and parses it into the FileInfo held by its PlaylistTask. A first
 * pass stores every line on the task and collects each EXT-X-MEDIA entry whose URI resolves. A
 * second pass over the stored lines pairs each BANDWIDTH tag with the URI line after it to build
 * variant entries, linking an AUDIO group to its media URI. The result marks the file as a master
 * playlist when any BANDWIDTH line appeared and stores the sorted variants as its children.
 */
package com.code.app.downloader.hls

import android.webkit.URLUtil
import com.code.app.downloader.FileNameUtils
import com.code.domain.app.model.Dimensions
import com.code.app.downloader.model.FileInfo
import logging.RxLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import kotlin.math.max

/**
 * Fetches and parses an HLS playlist.
 */
class PlaylistFetcher(
    private val playlistTask: PlaylistTask,
    private val downloadTask: HlsDownloadTask
) {

    suspend fun run() {
        // The connection is stored on the task before connecting; connect and responseCode block,
        // which is why PlaylistRetry runs this on Dispatchers.IO.
        val connection = (playlistTask.baseUrl.openConnection() as HttpURLConnection).also {
            playlistTask.connection = it
            it.setRequestProperty("User-Agent", FileNameUtils.getDeviceInfo(downloadTask.context))
            it.connect()
        }

        val responseCode = connection.responseCode
        // The code is saved before the body is read, so PlaylistRetry can report it if reading the
        // body throws.
        playlistTask.responseCode = responseCode

        BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
            var line: String
            val mediaTypes = arrayListOf<MediaType>()

            // First pass: collect playlist lines and media types
            while (true) {
                line = reader.readLine() ?: break
                // Appending line to list
                playlistTask.lines.add(line)

                if (line.contains("#EXT-X-MEDIA")) {
                    val mediaUrl = playlistTask.resolveUrl(
                        hlsAttribute(line, "URI"),
                        playlistTask.baseUrl
                    )?.toString()

                    if (!mediaUrl.isNullOrEmpty()) {
                        val mediaType = MediaType(
                            type = hlsAttribute(line, "TYPE"),
                            groupId = hlsAttribute(line, "GROUP-ID"),
                            name = hlsAttribute(line, "NAME"),
                            uri = mediaUrl,
                            isDefault = hlsAttribute(line, "DEFAULT"),
                            language = hlsAttribute(line, "LANGUAGE")
                        )
                        mediaTypes.add(mediaType)
                    }
                }
            }

            var resolution = ""
            var nextLink: MediaType? = null
            var previousBandwidth = 0L
            val variantList = arrayListOf<FileInfo>()

            playlistTask.lines.forEach { itLine ->
                val isBandwidth = itLine.contains("BANDWIDTH")
                if (isBandwidth) {
                    playlistTask.bandwidthSeen = true
                }

                // Lines before the first BANDWIDTH line, such as header tags, are skipped; after
                // that, every line is examined.
                if (!playlistTask.bandwidthSeen) return@forEach

                if (isBandwidth) {
                    try {
                        val bandwidth = hlsAttribute(itLine, "BANDWIDTH").toLong()
                        previousBandwidth = bandwidth

                        val totalLength = downloadTask.totalLength
                        // If a bandwidth equals the task's totalLength, it is taken as
                        // maxBandwidth directly; otherwise the largest is kept. For example,
                        // bandwidths 1500000 then 800000 with totalLength 800000 leave
                        // maxBandwidth at 800000, while with totalLength 0 it ends at 1500000.
                        if (totalLength > 0 && bandwidth == totalLength) {
                            playlistTask.maxBandwidth = bandwidth
                        } else {
                            playlistTask.maxBandwidth = max(bandwidth, playlistTask.maxBandwidth)
                        }

                        if (itLine.contains("RESOLUTION")) {
                            resolution = hlsAttribute(itLine, "RESOLUTION")
                        }

                        // resolution and nextLink are only overwritten when the tag carries them,
                        // so a tag without RESOLUTION or AUDIO lets its variant inherit the values
                        // from the previous tag.
                        if (itLine.contains("AUDIO")) {
                            nextLink = mediaTypes.firstOrNull {
                                it.type == "AUDIO" && it.groupId == hlsAttribute(itLine, "AUDIO")
                            }
                        }

                    } catch (e: NumberFormatException) {
                        RxLogger.log(e.message)
                    }
                } else if (itLine.isNotEmpty() && !itLine.startsWith("#")) {
                    val videoLink = playlistTask.resolveUrl(itLine, playlistTask.baseUrl)
                    val videoUrl = videoLink?.toString()

                    if (!videoUrl.isNullOrEmpty()) {
                        val fileName = URLUtil.guessFileName(videoUrl, null, null) ?: ""
                        val fileSize = 0L

                        val fileInfo = FileInfo(
                            url = videoUrl,
                            fileName = fileName,
                            fileSize = fileSize,
                            isLiveStream = true,
                            isVideo = true,
                            bandwidth = previousBandwidth,
                            resolution = resolution,
                            dimensions = Dimensions.parse(resolution),
                            mediaUrl = nextLink?.uri
                        )
                        variantList.add(fileInfo)
                    }
                }
            }

            playlistTask.fileInfo.isMasterFile = playlistTask.bandwidthSeen
            playlistTask.fileInfo.children = if (variantList.isNotEmpty()) {
                val seen = mutableSetOf<String?>()
                // Sorting by bandwidth then area and keeping the first entry per resolution string
                // leaves the lowest-bandwidth variant for each resolution; for example, two
                // 1280x720 variants at 3000000 and 2000000 reduce to the 2000000 one.
                variantList.sortedWith(compareBy<FileInfo>(
                    { it.bandwidth },
                    { it.dimensions?.area }
                )).filter { seen.add(it.resolution) }.toMutableList()
            } else {
                // children is null when no URI lines followed the BANDWIDTH tags.
                null
            }
        }
    }
}
