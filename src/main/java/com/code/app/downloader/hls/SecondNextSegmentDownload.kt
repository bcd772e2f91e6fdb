package com.code.app.downloader.hls

import ranges.RangeParts
import java.io.File
import java.net.URL

/**
 * Downloads the second segment after [segmentIndex] within [range].
 */
internal suspend fun HlsDownloadTask2.secondNextSegmentDownload(
    segment: URL,
    segmentIndex: Int,
    tempSegmentFolder: File,
    range: RangeParts,
): Pair<Long, File> = downloadSegments(segment, segmentIndex + 2, tempSegmentFolder, range.startByte, range.endByte)
