package app.storage

import androidx.work.WorkManager
import logging.RxLogger

/** Before the downloader starts, the records of finished download work are pruned from its store. */
object TaskCleaner {
    @JvmStatic
    fun cleanUp(store: WorkManager) {
        try {
            store.pruneWork()
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
    }
}
