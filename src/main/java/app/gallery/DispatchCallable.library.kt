// Library branches of the R8-merged DispatchCallable (AndroidX activity/lifecycle/Room/WorkManager internals) and
// app branches that nothing constructs (AudioServiceHelper, options copies, autoplay, HLS release, download
// dialog); out of the build (out.txt).
package app.gallery

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Build
import androidx.activity.m_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.j0_2
import androidx.room.B_2
import app.autoplay.AutoPlayController
import app.compat.AppDialog
import app.copy.Copier
import app.jobs.JobSchedulerCompat
import app.jobs.JobSchedulerHelper
import app.media.AudioServiceHelper
import app.options.OptionsDialog
import app.options.OptionsPanel
import app.optionsmodel.Options
import app.ref.RefHolder
import app.sqlhelper.OpenHelper
import app.sqlhelper.OpenHelperFactory
import app.state.StateObserver
import app.state.StateOwner
import app.storage.StorageHelper
import app.store.MemoryDatabaseOpener
import app.util.UiUtils
import com.code.app.downloader.hls.HlsDownloadTask
import com.code.app.mediaplayer.AudioPlayerService
import com.code.app.view.download.DownloadDialogController
import java.io.File
import java.util.concurrent.Callable

/**
 * When invoked, runs one of several unrelated actions on target, picked by kind. Target must be of
 * the type that the chosen branch casts to, or the cast throws. Kinds 0 and 2, and any kind above
 * 17, fall to the else branch and return Unit.
 */
class DispatchCallableLib(val target: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        // Kind 1 returns a new AudioServiceHelper built around the service instead of acting on
        // it.
        1 -> AudioServiceHelper(target as AudioPlayerService)
        3 -> {
            val fragment = target as StateOwner
            // Hands a new StateObserver for the fragment to lifecycle.a. The branch then returns
            // Unit.
            fragment.lifecycle.a(StateObserver(fragment, 0))
            Unit
        }
        4 -> {
            val panel = target as OptionsPanel
            val options = panel.options
            // The !! throws NullPointerException when binding is null, so a copy is only made
            // while the binding is set.
            panel.binding!!
            val copy = Options()
            // Returns a new Options that Copier.copy fills from the panel's options.
            Copier.copy(options, copy)
            copy
        }
        5 -> {
            val dialog = target as OptionsDialog
            val options = dialog.options
            dialog.binding!!
            val copy = Options()
            Copier.copy(options, copy)
            copy
        }
        6 -> {
            val controller = target as AutoPlayController
            // Autoplay starts only when the controller is neither stopped nor released, its host
            // view is visible, and elapsed is above 500 ms. An elapsed value of exactly 500 does
            // not start it.
            if (!controller.stopped && !controller.released && UiUtils.isVisible(controller.host.view) && controller.elapsed > 500L) {
                controller.start()
            }
            Unit
        }
        7 -> {
            val helper = target as OpenHelperFactory
            val name = helper.name
            // With a non-null name and useNoBackupDirectory set, the database path is built under
            // noBackupFilesDir. With a null name or the flag off, helper.name is passed to
            // OpenHelper as it is, even when it is null.
            val openHelper: SQLiteOpenHelper = if (name != null && helper.useNoBackupDirectory) {
                val c = helper.context
                val noBackupFilesDir = c.noBackupFilesDir
                val file = File(noBackupFilesDir, name)
                OpenHelper(
                    helper.context,
                    file.absolutePath,
                    RefHolder(7),
                    helper.callback,
                    helper.configFlag
                )
            } else {
                OpenHelper(
                    helper.context,
                    helper.name,
                    RefHolder(7),
                    helper.callback,
                    helper.configFlag
                )
            }

            // Write-ahead logging is applied after construction, from the factory's
            // writeAheadLogging flag.
            openHelper.setWriteAheadLoggingEnabled(helper.writeAheadLogging)
            openHelper
        }
        8 -> {
            val activity = target as m_2
            activity.reportFullyDrawn()
            null
        }
        9 -> Z_2.f((target as j0_2))
        10 -> {
            val runnable = target as Runnable
            runnable.run()
        }
        11 -> {
            val c = target as Callable<*>
            c.call()
        }
        12 -> (target as B_2).b()
        13 -> (target as MemoryDatabaseOpener).open(":memory:")
        14 -> {
            val continuation = target as androidx.work.impl.l_2
            val manager = continuation.b
            val prerequisiteIds = HashSet<String>()
            prerequisiteIds.addAll(continuation.e)
            val current = androidx.work.impl.l_2.q(continuation)
            // A cycle exists when any id from continuation.e also appears in what l_2.q returns
            // for this continuation. The check below then throws IllegalStateException naming the
            // continuation.
            val hasCycle = prerequisiteIds.any { it in current }
            if (!hasCycle) {
                prerequisiteIds.removeAll(continuation.e)
            }

            check(!hasCycle) {
                "WorkContinuation has cycles ($continuation)"
            }

            val workDatabase = manager.c
            val configuration = manager.b
            // Calls c, then i_2.b, e_2.a and s inside the try block. The finally block calls o
            // whether or not those calls throw. g_2.b runs afterwards only when e_2.a returned
            // true.
            workDatabase.c()
            val scheduled = try {
                androidx.work.impl.utils.i_2.b(workDatabase, configuration, continuation)
                val result = androidx.work.impl.utils.e_2.a(continuation)
                workDatabase.s()
                result
            } finally {
                workDatabase.o()
            }

            if (scheduled) androidx.work.impl.g_2.b(configuration, manager.c, manager.e)
            Unit
        }
        15 -> {
            val scheduler = target as androidx.work.impl.p_2
            val workDatabase = scheduler.c
            val context = scheduler.a
            // On API 34 and above, cancelAll is first called on the scheduler that
            // JobSchedulerCompat returns for the context, before the per-job cancellation below.
            if (Build.VERSION.SDK_INT >= 34) JobSchedulerCompat.schedulerFor(context).cancelAll()
            val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
            val pendingJobs = JobSchedulerHelper.getPendingJobs(context, jobScheduler)
            // A null or empty pending list skips the loop; otherwise each pending job is cancelled
            // by its id.
            if (!pendingJobs.isNullOrEmpty()) {
                for (job in pendingJobs) {
                    JobSchedulerHelper.cancelJob(jobScheduler, job.id)
                }
            }

            val store = workDatabase.z()
            val database = store.database
            database.b()
            val statement = store.statement
            val query = statement.a()
            // The outer finally hands the query back to statement.d even if execute throws. The
            // inner finally calls database.o after s, or after a failure.
            try {
                database.c()
                try {
                    query.execute()
                    database.s()
                } finally {
                    database.o()
                }
            } finally {
                statement.d(query)
            }
            androidx.work.impl.g_2.b(scheduler.b, workDatabase, scheduler.e)
            Unit
        }
        16 -> {
            val manager = target as HlsDownloadTask
            HlsDownloadTask.release(manager)
            Unit
        }
        17 -> {
            val receiver = target as DownloadDialogController
            // The dialog is shown only if the controller currently holds one; a null dialog is
            // ignored.
            receiver.dialog?.show()
            Unit
        }
        else -> Unit
    }
}
