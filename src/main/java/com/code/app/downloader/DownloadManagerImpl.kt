package com.code.app.downloader

/** The list screen's name for the download client. */
typealias DownloadManagerImpl = DownloadClient
