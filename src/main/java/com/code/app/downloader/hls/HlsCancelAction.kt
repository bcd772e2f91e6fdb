package com.code.app.downloader.hls

import timber.log.Timber

/**
 * Disconnects all connections, closes the output stream and clears it.
 */
internal fun HlsDownloadTask2.cancelAction() {
    disconnectAll()
    try {
        // Close failures are only logged so the references below are still cleared.
        downloadListener?.close()
    } catch (e: Throwable) {
        Timber.e(e)
    }
    downloadListener = null
    progressCallback = null
}
