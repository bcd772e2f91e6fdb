package com.code.app.downloader.hls

import logging.RxLogger

/**
 * Disconnects all connections, closes the output stream and clears it.
 */
internal fun HlsDownloadTask2.cancelAction() {
    disconnectAll()
    try {
        // Close failures are only logged so the references below are still cleared.
        downloadListener?.close()
    } catch (e: Throwable) {
        RxLogger.logError(e)
    }
    downloadListener = null
    progressCallback = null
}
