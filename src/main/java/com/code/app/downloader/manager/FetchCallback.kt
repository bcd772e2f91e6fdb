/*
 * Keeps the download engine's mode in step with the config, and type picks the role. By default it
 * reads the first download of the list the engine returns. When the engine's mode disagrees with
 * config.isParallelDownload, it asks the engine for its downloads again with a type 0 instance.
 * Type 0 closes the engine if it is still open, clears manager.engine and calls requireEngine a
 * second later. Type 1 reports ERROR with an empty update.
 */
package com.code.app.downloader.manager

import android.os.Handler
import android.os.Looper
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2core.Downloader
import com.tonyodev.fetch2core.Func
import logging.RxLogger

class FetchCallback(
    val manager: DownloadManager,
    val type: Int
) : Func<Any?> {

    override fun call(t: Any?) {
        when (type) {
            0 -> {
                val engine = manager.engine
                if (engine != null) {
                    // Closes the engine once and stops its pending work
                    if (!engine.isClosed) {
                        RxLogger.log("LibGlobalFetchLib closing/shutting down")
                        engine.close()
                    }
                }
                manager.engine = null
                // The delayed call runs on this thread's looper, or on the main looper if this
                // thread has none.
                val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
                handler.postDelayed({ manager.requireEngine() }, 1000L)
            }

            1 -> {
                DownloadManager.reportStatus(manager, DownloadStatus.ERROR, DownloadUpdate())
            }

            else -> {
                // An empty list skips the check; t must be a List, or the cast throws.
                val download = (t as List<*>).firstOrNull() as Download?
                if (download != null) {
                    val fetchData = manager.engine
                    val currentMode: Downloader.FileDownloaderType
                    if (fetchData != null) {
                        currentMode = fetchData.fileDownloaderType
                    } else {
                        // With no engine the mode counts as SEQUENTIAL; the restart step then
                        // finds no engine and does nothing.
                        currentMode = Downloader.FileDownloaderType.SEQUENTIAL
                    }
                    // Restart the engine when its downloader mode no longer matches the config
                    if (manager.config.isParallelDownload && currentMode != Downloader.FileDownloaderType.PARALLEL
                        || !manager.config.isParallelDownload && currentMode == Downloader.FileDownloaderType.PARALLEL
                    ) {
                        val engine = manager.engine
                        if (engine != null) {
                            // A type 0 instance of this class gets the engine's answer and
                            // closes it; a new engine in the configured mode opens a second later.
                            val onFinished = FetchCallback(manager, 0)
                            engine.getDownloads(onFinished)
                        }
                    }
                }
            }
        }
    }
}
