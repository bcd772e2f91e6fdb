/*
 * Binds download rows for the fragment's list. Each row shows its download's title, an image and
 * progress details, and registers click ids for the row and its action views. On each bind the row
 * also follows the fragment's selection mode: while an action mode is active, a row is highlighted
 * by its selection state and its buttons are disabled. Outside that mode, selection highlighting
 * is cleared and the buttons are enabled again.
 */
package com.code.app.view.download

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File
import com.code.app.R
import com.code.app.downloader.model.DownloadStatus
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import app.list.BaseListAdapter
import app.list.ListViewHolder
import app.holder.PagingHelper

class DownloadListAdapter(
    val fragment: DownloadListFragment,
    recyclerView: RecyclerView,
    viewModel: DownloadListViewModel,
    refreshView: RefreshLayout?,
    emptyView: EmptyMessageView?,
    pagingHelper: PagingHelper
) : BaseListAdapter(
    recyclerView, R.layout.list_item_download, viewModel, fragment, refreshView, emptyView, pagingHelper
) {
    override fun createViewHolder(view: View?): ListViewHolder {
        // Delegates so that both view holder entry points register the same click ids.
        return newViewHolder(view)
    }

    override fun newViewHolder(view: View?): ListViewHolder {
        return super.newViewHolder(view).apply {
            // These five views report clicks through the holder, which lets the row, its action
            // buttons and the issue icon each be handled.
            registerClickIds(
                R.id.download_item_view, R.id.download_audio_action, R.id.download_list_action,
                R.id.download_options_action, R.id.download_file_issue
            )
        }
    }

    override fun bindItem(holder: ListViewHolder, cell: Any?) {
        // Both bind entry points route to bindDownload, so a full bind and a content-only bind
        // produce the same row state.
        bindDownload(holder, cell as DownloadItem)
    }

    override fun bindItemContent(holder: ListViewHolder, cell: Any?) {
        bindDownload(holder, cell as DownloadItem)
    }

    fun bindDownload(holder: ListViewHolder, item: DownloadItem) {
        // The base content is bound first, and the download-specific views are filled after it.
        super.bindItemContent(holder, item)

        val itemView = holder.itemView
        showDownload(holder, item)
        val actionMode = fragment.actionMode

        // Item buttons are only usable outside of selection mode
        val needToEnableAction = if (actionMode != null) {
            // In selection mode, a row is marked selected only when selectedIds contains the value
            // from holder.b(); indexOf returns -1 when it is absent.
            val i = fragment.selectedIds.indexOf(holder.b())
            itemView.isSelected = i != -1
            false
        } else {
            if (itemView.isSelected) {
                itemView.isSelected = false
            }

            true
        }

        val first = holder.findViewCached(R.id.download_item_view)
        // Enabled states are written only when the item view disagrees with the wanted state. The
        // audio and list buttons follow the item view, so none of the three changes if the item
        // view is missing.
        if (first != null && first.isEnabled != needToEnableAction) {
            first.isEnabled = needToEnableAction
            holder.findViewCached(R.id.download_audio_action)?.isEnabled = needToEnableAction
            holder.findViewCached(R.id.download_list_action)?.isEnabled = needToEnableAction
        }

        // The issue icon takes clicks only while the download is in the ERROR state.
        holder.findViewCached(R.id.download_file_issue)?.isClickable = (item.update.status == DownloadStatus.ERROR)
    }

    /** Fills the row from its download: title, thumbnail and progress. */
    private fun showDownload(holder: ListViewHolder, item: DownloadItem) {
        // The title falls back from downloadTitle to the group title and then to the file's name,
        // so "/sdcard/Download/a.mp4" shows as "a.mp4".
        val update = item.update
        (holder.findViewCached(R.id.download_title) as TextView?)?.text =
            update.downloadTitle ?: update.downloadGroupTitle ?: File(update.downloadFile).name
        (holder.findViewCached(R.id.download_file_issue) as ImageView?)?.let {
            // Glide loads the thumbnail when present, otherwise the file Uri, otherwise the plain
            // file path.
            Glide.with(it).load(update.getThumbOrFallback() ?: update.downloadFileUri ?: update.downloadFile).into(it)
        }
        (holder.findViewCached(R.id.download_item_content) as DownloadItemView?)?.let {
            it.setETA(item)
            it.setSpeed(item)
            it.setProgress(item)
            it.setDownloadState(item)
        }
    }
}
