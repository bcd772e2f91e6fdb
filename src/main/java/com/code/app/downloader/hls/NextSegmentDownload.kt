package com.code.app.downloader.hls

import ranges.RangeParts
import java.io.File
import java.net.URL

/**
 * Downloads the segment after [segmentIndex] within [range].
 */
internal suspend fun HlsDownloadTask2.nextSegmentDownload(
    segment: URL,
    segmentIndex: Int,
    tempSegmentFolder: File,
    range: RangeParts,
): Pair<Long, File> = downloadSegments(segment, segmentIndex + 1, tempSegmentFolder, range.startByte, range.endByte)
