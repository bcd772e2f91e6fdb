/*
 * Implements one Observer whose behaviour is chosen by `i`. Mode 0 mirrors a loading flag on the
 * adapter's refresh view. Mode 1 ends a page load and resets the footer. Any other value refreshes
 * a DownloadListFragment after its list emits: it sets the empty view's visibility and
 * filter-based message, handles one-time preference flags, then opens a pending download by uid.
 * `baseListAdapter` and `t` must match the types the chosen mode casts them to.
 */
package app.list

import android.content.SharedPreferences
import android.view.View

import androidx.lifecycle.Observer

import app.playback.HlsDownloadFunction
import app.support.StorageUtils
import com.code.app.util.DownloadItemFactory

import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.download.DownloadListFragment

/**
 * `baseListAdapter` must be a BaseListAdapter for modes 0 and 1 and a DownloadListFragment for any
 * other `i`; a mismatch fails with ClassCastException.
 */
class DownloadListObserver(private val baseListAdapter: Any, private val i: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(i){
            0->{
                val adapter = baseListAdapter as BaseListAdapter
                // A null value fails this cast, so the source must emit a non-null Boolean.
                val loading = t as Boolean
                (adapter.refreshView as RefreshLayout?)?.isRefreshing = loading
                // The empty view is hidden during loading but is not made visible again here when
                // loading stops.
                if(loading)
                    (adapter.emptyView as EmptyMessageView?)?.visibility = View.GONE
            }
            1->{
                val adapter = baseListAdapter as BaseListAdapter
                if(adapter.getFooterCount()!=0) {
                    // This only applies when a footer exists. A page load has ended: load-more is
                    // stopped and the footer set idle before it is redrawn at items.size.
                    adapter.loadingMore = false
                    adapter.firstPageLoaded = true
                    adapter.footerState.c = 1
                    adapter.notifyItemChanged(adapter.items.size)
                }
            }
            else->{
                val downloadListFragment = baseListAdapter as DownloadListFragment
                val it = t as List<*>?
                downloadListFragment.hideProgress()
                // A fragment without a context skips every view update, but the pending uid below
                // is still handled.
                if (downloadListFragment.context != null && downloadListFragment.adapter != null) {
                    (downloadListFragment.binding.refreshLayout as RefreshLayout).isRefreshing = false
                    val adapter = downloadListFragment.adapter
                    // The empty view shows only when there are zero items and the network is
                    // available; with zero items offline it stays GONE.
                    val newVisibility: Int = if (adapter != null && adapter.getItemCount() == 0) {
                        if (DownloadItemFactory.isNetworkAvailable(downloadListFragment.requireContext())) View.VISIBLE else View.GONE
                    } else View.GONE
                    // Assigning only on change avoids redundant visibility updates.
                    if (newVisibility != downloadListFragment.binding.emptyView.visibility) {
                        downloadListFragment.binding.emptyView.visibility = newVisibility
                    }

                    // Set message based on filter
                    var statusText = 0
                    // Picks a string resource id for the status filter; any other status,
                    // including null, falls to the last id.
                    when (downloadListFragment.viewModel.filterByStatus) {
                        DownloadStatus.DOWNLOADING -> statusText = 2131952110
                        DownloadStatus.QUEUED -> statusText = 2131952109
                        DownloadStatus.PAUSED -> statusText = 2131952108
                        DownloadStatus.COMPLETED -> statusText = 2131952105
                        DownloadStatus.ERROR -> statusText = 2131952106
                        else -> statusText = 2131952107
                    }
                    var fileTypeText = ""
                    // Only filter values 0, 1, 2 and 4 produce a suffix; any other value such as 3
                    // leaves it empty.
                    when (downloadListFragment.viewModel.filterByFileType) {
                        0 -> fileTypeText = downloadListFragment.getString(2131952441)
                        1 -> fileTypeText = downloadListFragment.getString(2131952442)
                        2 -> fileTypeText = downloadListFragment.getString(2131952443)
                        4 -> fileTypeText = downloadListFragment.getString(2131952440)
                    }
                    // With a suffix the message reads "<status> (<type>)"; with an empty suffix it
                    // is the status text alone.
                    downloadListFragment.binding.emptyView.setMessage(downloadListFragment.getString(statusText)
                            + (if (fileTypeText.length > 0) " ($fileTypeText)" else ""))
                    if (!"internet".endsWith("_kc") && !downloadListFragment.preferences.get()!!.getBoolean("notified_new_storage_privacy", false)) {
                        // The flag is saved before the item check, so the dialog can appear at
                        // most once and is skipped for good if the list is empty at that moment.
                        downloadListFragment.preferences.get()!!.edit().putBoolean("notified_new_storage_privacy", true).apply()
                        val currentAdapter = downloadListFragment.adapter
                        if ((if (currentAdapter != null) currentAdapter.getItemCount() else 0) > 0) {
                            val activity = downloadListFragment.activity
                            if (activity != null) {
                                StorageUtils.createDialog(activity, null, HlsDownloadFunction(19))
                            }
                        }
                    }
                    // This also matches when both counts are zero; the two booleans are written
                    // only the first time.
                    if (downloadListFragment.viewModel.summary.completedCount == downloadListFragment.viewModel.summary.totalCount) {
                        val preferences: SharedPreferences? = downloadListFragment.preferences.get()
                        if (!preferences!!.getBoolean("parallel_segments_internet_downloader", false)) {
                            val editor: SharedPreferences.Editor? = preferences.edit()
                            editor!!.putBoolean("parallel_segments_internet_downloader", true)
                            editor.putBoolean(downloadListFragment.getString(2131952309), true)
                            editor.apply()
                        }
                    }
                }

                //handle uid callback
                if (!downloadListFragment.pendingUid.isNullOrEmpty()) {
                    // Clearing the uid after opening stops later emissions from reopening the same
                    // download.
                    downloadListFragment.openDownloadByUid(downloadListFragment.pendingUid!!)
                    downloadListFragment.pendingUid = null
                }
            }
        }
    }
}
