package com.code.app.downloader.manager

import android.os.Handler
import android.os.Looper
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate

/**
 * Type 0 closes the engine and schedules shutdown. Type 1 reports an error with an empty update.
 * Any other type checks the downloader mode against the config.
 */
class FetchCallback(
    val manager: DownloadManager,
    val type: Int
) : N9.j<Any> {

    override fun e(t: Any) {
        when (type) {
            0 -> {
                io.reactivex.rxjava3.internal.operators.observable.a_2.r(arrayOf<Any>())
                val engine = manager.engine
                if (engine != null) {
                    // Closes the engine once and stops its pending work
                    synchronized(engine.g) {
                        if (!engine.h) {
                            engine.h = true
                            engine.e.a("LibGlobalFetchLib closing/shutting down")
                            val handlerWrapper = engine.b
                            val runnable = engine.j
                            synchronized(handlerWrapper.a) {
                                if (!handlerWrapper.b) {
                                    // Removes the pending runnable j only while the handler
                                    // wrapper's b flag is still false.
                                    handlerWrapper.d.removeCallbacks(runnable)
                                }
                            }
                            engine.b.c(I9.i_2(engine, 2))
                        }
                    }
                }
                // Cleared even when the engine was already null or closed, so later callers see no
                // engine.
                manager.engine = null
                // Posts to this thread's looper, or to the main looper if the thread has none.
                // Shutdown runs one second later.
                val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
                handler.postDelayed({ shutdown(manager) }, 1000L)
            }

            1 -> {
                DownloadManager.reportStatus(manager, DownloadStatus.ERROR, DownloadUpdate())
            }

            else -> {
                val download = (t as List<*>).firstOrNull() as E9.k_2?
                if (download != null) {
                    val fetchData = manager.engine
                    val currentMode: N9.c_2
                    if (fetchData != null) {
                        val downloader = fetchData.a.c
                        eb.l_2.v(download)
                        listOf(N9.c_2.PARALLEL, N9.c_2.SEQUENTIAL)
                        currentMode = downloader.c
                    } else {
                        // With no engine the mode counts as sequential. A parallel config then
                        // enters the restart branch, which does nothing without an engine.
                        currentMode = N9.c_2.SEQUENTIAL
                    }
                    // Restart the engine when its downloader mode no longer matches the config
                    if (manager.config.isParallelDownload && currentMode != N9.c_2.PARALLEL
                        || !manager.config.isParallelDownload && currentMode == N9.c_2.PARALLEL
                    ) {
                        val engine = manager.engine
                        if (engine != null) {
                            // A type 0 instance of this class and a type 1 instance are handed to
                            // the restart task. Type 0 closes the engine and type 1 reports ERROR.
                            val onFinished = FetchCallback(manager, 0)
                            val onError = FetchCallback(manager, 1)
                            val task = I9.i_2(engine, 1)
                            // Takes engine.g, the same lock the close path holds.
                            synchronized(engine.g) {
                                engine.e()
                                engine.b.c(I9.h_2(task, engine, onError, onFinished, 2))
                            }
                        }
                    }
                }
            }
        }
    }
}
