// Library branches of the R8-merged DownloadCallbacks (0: Fetch2 DAO get(ids); 1: kotlinx HandlerContext
// timeout dispose) and app branches that nothing constructs (4 interstitial after a download, 8 delete from
// the selection, 9 summary relay; their screens do these themselves). Out of the build (out.txt).
package app.download.db

import actions.DialogAction
import alert.AlertBuilder
import alert.AlertClickListener
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.download.types.DownloadConverters
import com.code.app.downloader.DefaultDownloader
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadSummary
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadHost
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadListViewModel
import com.code.app.view.main.reward.RewardManager
import config.AppConfig
import item.DownloadItem

class DownloadCallbacksLib(private val mode: Int, private val first: Any?, private val second: Any?) : (Any?) -> Any? {
    /**
     * The holder argument is not stored.
     */
    constructor(holder: MultiTypeHolder, sql: String, ids: List<Int?>) : this(0, sql, ids)

    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                // Reads all requests matching the given query and its id arguments
                val sql = first as String
                val ids = second as List<Int?>
                val statement = (input as I0.a_2).m0(sql)
                try {
                    // Parameters are 1-based, so ids[0] binds to index 1. The number of ? in sql
                    // must equal ids.size.
                    var index = 1
                    for (id in ids) {
                        // A null id takes a separate call, and index still advances, so later ids
                        // keep their positions.
                        if (id == null) {
                            statement.e(index)
                        } else {
                            statement.c(index, id.toLong())
                        }
                        index++
                    }
                    val columnIndex = androidx.room.util.a_2.h(statement, "_id")
                    val columnIndex2 = androidx.room.util.a_2.h(statement, "_namespace")
                    val columnIndex3 = androidx.room.util.a_2.h(statement, "_url")
                    val columnIndex4 = androidx.room.util.a_2.h(statement, "_file")
                    val columnIndex5 = androidx.room.util.a_2.h(statement, "_group")
                    val columnIndex6 = androidx.room.util.a_2.h(statement, "_priority")
                    val columnIndex7 = androidx.room.util.a_2.h(statement, "_headers")
                    val columnIndex8 = androidx.room.util.a_2.h(statement, "_written_bytes")
                    val columnIndex9 = androidx.room.util.a_2.h(statement, "_total_bytes")
                    val columnIndex10 = androidx.room.util.a_2.h(statement, "_status")
                    val columnIndex11 = androidx.room.util.a_2.h(statement, "_error")
                    val columnIndex12 = androidx.room.util.a_2.h(statement, "_network_type")
                    val columnIndex13 = androidx.room.util.a_2.h(statement, "_created")
                    val columnIndex14 = androidx.room.util.a_2.h(statement, "_tag")
                    val columnIndex15 = androidx.room.util.a_2.h(statement, "_enqueue_action")
                    val columnIndex16 = androidx.room.util.a_2.h(statement, "_identifier")
                    val columnIndex17 = androidx.room.util.a_2.h(statement, "_download_on_enqueue")
                    val columnIndex18 = androidx.room.util.a_2.h(statement, "_extras")
                    val columnIndex19 = androidx.room.util.a_2.h(statement, "_auto_retry_max_attempts")
                    val columnIndex20 = androidx.room.util.a_2.h(statement, "_auto_retry_attempts")
                    val list = ArrayList<DownloadInfo>()
                    // Every row is collected. No match gives an empty list, not null.
                    while (statement.e0()) {
                        val req = DownloadInfo()
                        // toInt narrows the stored Long the same way as the single-file lookup
                        // does.
                        req.id = statement.getLong(columnIndex).toInt()
                        req.namespace = if (statement.isNull(columnIndex2)) null else statement.Q(columnIndex2)
                        req.url = if (statement.isNull(columnIndex3)) null else statement.Q(columnIndex3)
                        req.file = if (statement.isNull(columnIndex4)) null else statement.Q(columnIndex4)
                        req.group = statement.getLong(columnIndex5).toInt()
                        val priority = statement.getLong(columnIndex6).toInt()
                        req.priority = DownloadConverters.priorityOf(priority)
                        req.headers = io.reactivex.rxjava3.internal.operators.observable.h_2.s(
                            if (statement.isNull(columnIndex7)) null else statement.Q(columnIndex7)
                        )
                        req.writtenBytes = statement.getLong(columnIndex8)
                        req.totalBytes = statement.getLong(columnIndex9)
                        val status = statement.getLong(columnIndex10).toInt()
                        req.status = DownloadConverters.statusOf(status)
                        val error = statement.getLong(columnIndex11).toInt()
                        req.error = DownloadConverters.errorOf(error)
                        val networkType = statement.getLong(columnIndex12).toInt()
                        req.networkType = DownloadConverters.networkTypeOf(networkType)
                        req.created = statement.getLong(columnIndex13)
                        req.tag = if (statement.isNull(columnIndex14)) null else statement.Q(columnIndex14)
                        val enqueueAction = statement.getLong(columnIndex15).toInt()
                        req.enqueueAction = DownloadConverters.enqueueActionOf(enqueueAction)
                        req.identifier = statement.getLong(columnIndex16)
                        req.downloadOnEnqueue = statement.getLong(columnIndex17).toInt() != 0
                        val raw = if (statement.isNull(columnIndex18)) null else statement.Q(columnIndex18)
                        req.extras = io.reactivex.rxjava3.internal.operators.observable.h_2.q(raw)
                        req.autoRetryMaxAttempts = statement.getLong(columnIndex19).toInt()
                        req.autoRetryAttempts = statement.getLong(columnIndex20).toInt()
                        list.add(req)
                    }
                    list
                } finally {
                    statement.close()
                }
            }
            1 -> {
                val context = first as Ra.d_2
                val block = second as R6.c_2
                // Removes only pending posts of this exact block. A run that has already started
                // is not affected.
                context.e.removeCallbacks(block)
                Unit
            }
            4 -> {
                val host = first as DownloadHost
                val container = second as androidx.fragment.app.J_2
                // The ad is shown only when input is false, ads are not removed and
                // canShowAds(true) passes.
                if (!(input as Boolean) && !host.adManager.get().adState.get().adsRemoved) {
                    val adManager = host.adManager.get()
                    val adSeed = AppConfig.current.adSeed
                    if (adManager.canShowAds(true)) {
                        adManager.adPresenter.get().show(adSeed, container)
                    }
                }
                Unit
            }
            8 -> {
                // Deletes the item, reloads the list and leaves selection mode
                val fragment = first as DownloadListFragment
                val item = second as DownloadItem
                (fragment.viewModel.downloader as DefaultDownloader).delete(item)
                // Reloads after the delete so the list no longer shows the item.
                fragment.viewModel.reload()
                val adapter = fragment.listAdapter
                // The adapter and its selection state may each be null. The state is marked
                // invalidated rather than replaced.
                if (adapter != null) {
                    val state = adapter.selectionState
                    if (state != null) {
                        state.invalidated = true
                    }
                }
                // Cleared before finishing the action mode. A null actionMode is skipped.
                fragment.selectedItems.clear()
                val actionMode = fragment.actionMode
                actionMode?.finish()
                Unit
            }
            9 -> DownloadListViewModel.applySummary(
                first as DownloadListViewModel,
                second as (DownloadSummary) -> Unit,
                input as DownloadSummary
            )
            else -> Unit
        }
    }
}
