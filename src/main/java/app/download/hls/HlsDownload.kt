package app.download.hls

/** A row of the hlsdownload table (= entity.DownloadEntity). */
typealias HlsDownload = entity.DownloadEntity
