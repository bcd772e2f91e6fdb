// Kinds 0-3 and 5 of the R8-merged DownloadAction: Fetch2 FetchImpl resume/delete/pause/remove lambdas and
// WorkManager's progress updater; out of the build (out.txt). Kind 4 (Pinterest short link) is in DownloadAction.kt.
package app.download

import android.os.Bundle
import androidx.fragment.app.J_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.code.app.downloader.manager.ResultCallback
import app.compat.DispatchTask
import app.config.ContentSelectorCache
import app.download.db.DownloadInfo
import app.error.ErrorMapper
import app.download.ResultDeliverer
import app.navigation.Navigator
import app.network.NoConnectionException
import app.scrape.ContentScraper
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.SignInAction
import com.code.app.view.download.WebSignInFragment
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector
import java.util.UUID

/**
 * Runs one of several operations chosen by kind, casting the three untyped slots to the types that
 * branch expects, so a mismatched argument fails with ClassCastException. Kind 4 and any other
 * unlisted kind return null. Branches 0 to 3 return Unit and branch 5 returns null.
 */
class DownloadActionLib(val source: Any?, val ownerCall: Any?, val downloads: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val ids = source as List<Int>
                val manager = ownerCall as DownloadManager
                val logger = manager.logger
                val onResult = downloads as ResultCallback
                // If an exception occurs, the mapped error stays local and nothing is posted, so
                // onResult is only called after a successful resume.
                try {
                    val handler = manager.fetchHandler
                    val resumed = handler.resume(ids)
                    // Each resumed download is reported as queued and then as resumed, in that
                    // order, before the result is posted.
                    for (download in resumed) {
                        // mainListener is read and cast again on every iteration, and the cast
                        // fails if it is not a FetchCallback.
                        val listener = manager.listenerCoordinator.mainListener as FetchCallback
                        logger.debug("Queued download $download")
                        listener.onQueued(download, false)
                        logger.debug("Resumed download $download")
                        listener.onResumed(download)
                    }
                    // The result goes through uiHandler, so onResult runs on that handler's thread
                    // after every listener call has been made.
                    manager.uiHandler.post(DispatchTask(16, onResult, resumed))
                } catch (e: Exception) {
                    logger.error("Fetch with namespace LibGlobalFetchLib error", e)
                    // The mapped error is built and given its throwable, but it is not returned,
                    // so the branch still yields Unit.
                    ErrorMapper.fromMessage(e.message).setThrowable(e)
                }
                Unit
            }
            1 -> {
                val removeAction = source as RemoveTasksAction
                val manager = ownerCall as DownloadManager
                val logger = manager.logger
                val onResult = downloads as ResultDeliverer
                try {
                    // Branches 1 and 3 differ only in the listener event (onDeleted vs onRemoved)
                    // and the completion code passed (2 vs 0).
                    val result = removeAction.invoke() as List<DownloadInfo>
                    // An empty result list skips the loop, but an empty list is still posted to
                    // onResult.
                    for (download in result) {
                        logger.debug("Deleted download $download")
                        (manager.listenerCoordinator.mainListener as FetchCallback).onDeleted(download)
                    }
                    // The post comes after the loop, so onResult gets the list only after every
                    // onDeleted call has run.
                    manager.uiHandler.post(CompletionHandler(onResult, result, 2))
                } catch (e: Exception) {
                    logger.error("Fetch with namespace LibGlobalFetchLib error", e)
                    ErrorMapper.fromMessage(e.message).setThrowable(e)
                }
                Unit
            }
            2 -> {
                val ids = source as List<Int>
                val manager = ownerCall as DownloadManager
                val logger = manager.logger
                val onResult = downloads as ResultCallback
                try {
                    val handler = manager.fetchHandler
                    // Downloads are looked up by id in the database before pausing, so listeners
                    // only hear about the records returned here.
                    val paused = handler.pauseDownloads(va.j.S(handler.databaseManager.getByIds(ids)))
                    for (download in paused) {
                        logger.debug("Paused download $download")
                        (manager.listenerCoordinator.mainListener as FetchCallback).onPaused(download)
                    }
                    // Paused results are posted with code 18, while branch 0 posts resumed results
                    // with code 16 to the same callback type.
                    manager.uiHandler.post(DispatchTask(18, onResult, paused))
                } catch (e: Exception) {
                    logger.error("Fetch with namespace LibGlobalFetchLib error", e)
                    ErrorMapper.fromMessage(e.message).setThrowable(e)
                }
                Unit
            }
            3 -> {
                val removeAction = source as RemoveTasksAction
                val manager = ownerCall as DownloadManager
                val logger = manager.logger
                val onResult = downloads as ResultDeliverer
                try {
                    // The remove action does the removal itself; this branch only reports what it
                    // returns.
                    val result = removeAction.invoke() as List<DownloadInfo>
                    for (download in result) {
                        logger.debug("Removed download $download")
                        (manager.listenerCoordinator.mainListener as FetchCallback).onRemoved(download)
                    }
                    // Code 0 here versus 2 in branch 1 is the only thing that separates a removal
                    // result from a deletion result at the deliverer.
                    manager.uiHandler.post(CompletionHandler(onResult, result, 0))
                } catch (e: Exception) {
                    logger.error("Fetch with namespace LibGlobalFetchLib error", e)
                    ErrorMapper.fromMessage(e.message).setThrowable(e)
                }
                Unit
            }
            5 -> {
                val updater = source as androidx.work.impl.utils.r_2
                val id = ownerCall as UUID
                val progress = downloads as androidx.work.i_2
                // The UUID's string form is the key for both the spec lookup and the stored
                // progress record.
                val workSpecId = id.toString()
                val workLogger = androidx.work.w_2.e()
                val tag = androidx.work.impl.utils.r_2.c
                workLogger.a(tag, "Updating progress for $id ($progress)")
                val database: WorkDatabase = updater.a
                // Every path pairs this c() with an o(): the normal path after s(), and the
                // failure path in the catch's finally.
                database.c()
                try {
                    // A missing work spec raises IllegalStateException. The catch below logs it
                    // and rethrows it.
                    val workSpec = database.z().g(workSpecId)
                        ?: throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    // Progress is stored only while the work spec is running
                    if (workSpec.b == 2) {
                        // The record pairs the spec id with the progress data passed in as
                        // downloads.
                        val workProgress = d1.m_2(workSpecId, progress)
                        val progressDao = database.y()
                        // The progress DAO's database must be a WorkDatabase_Impl, and any other
                        // type throws here before anything is written.
                        val roomDatabase: androidx.room.v_2 = progressDao.e as WorkDatabase_Impl
                        roomDatabase.b()
                        roomDatabase.c()
                        // o() sits in a finally block, so it runs even if writing the progress
                        // throws.
                        try {
                            (progressDao.E as d1.b_2).f(workProgress)
                            roomDatabase.s()
                        } finally {
                            roomDatabase.o()
                        }
                    } else {
                        // A spec that is not running is only logged at this level. Flow still
                        // reaches s() below, so the outer call completes normally.
                        androidx.work.w_2.e()
                            .h(tag,
                                "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId
                                        + ") is not in a RUNNING state.")
                    }
                    // Reached only when nothing above threw, so s() always comes before the o() on
                    // the normal path.
                    database.s()
                } catch (e: Throwable) {
                    try {
                        androidx.work.w_2.e().d(tag, "Error updating Worker progress", e)
                        throw e
                    } finally {
                        database.o()
                    }
                }
                // Runs only on the normal path, because the catch always rethrows.
                database.o()
                // Returns null both when progress was stored and when it was ignored, so callers
                // cannot tell the two apart from the result.
                null
            }
            else -> null
        }
    }
}
