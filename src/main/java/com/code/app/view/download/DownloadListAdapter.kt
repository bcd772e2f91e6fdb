package com.code.app.view.download

import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
    /**
     * Both creation paths go through newViewHolder, so every holder registers the same clickable
     * views.
     */
    override fun createViewHolder(view: View): ListViewHolder {
        return newViewHolder(view)
    }

    override fun newViewHolder(view: View): ListViewHolder {
        return super.newViewHolder(view).apply {
            // Only these views of a row report clicks to the list.
            registerClickIds(
                R.id.btnOpen, R.id.btnPlayback, R.id.btnReDownload, R.id.btnRecord, R.id.ivThumbnail
            )
        }
    }

    override fun bindItem(holder: ListViewHolder, cell: Any) {
        bindDownload(holder, cell as DownloadItem)
    }

    override fun bindItemContent(holder: ListViewHolder, cell: Any) {
        bindDownload(holder, cell as DownloadItem)
    }

    fun bindDownload(holder: ListViewHolder, item: DownloadItem) {
        // The base content binding runs first, so this method only adjusts selection, button and
        // thumbnail state on top of it.
        super.bindItemContent(holder, item)

        val itemView = holder.itemView
        val actionMode = fragment.actionMode

        // Item buttons are only usable outside of selection mode
        val needToEnableAction = if (actionMode != null) {
            // In selection mode a row is shown as selected exactly when holder.b() is in
            // selectedIds.
            val i = fragment.selectedIds.indexOf(holder.b())
            itemView.isSelected = i != -1
            false
        } else {
            if (itemView.isSelected) {
                itemView.isSelected = false
            }

            true
        }

        // Only btnOpen is checked. This relies on the three buttons always being set together, so
        // they never drift apart.
        if (holder.findViewCached(R.id.btnOpen).isEnabled != needToEnableAction) {
            holder.findViewCached(R.id.btnOpen).isEnabled = needToEnableAction
            holder.findViewCached(R.id.btnPlayback).isEnabled = needToEnableAction
            holder.findViewCached(R.id.btnReDownload).isEnabled = needToEnableAction
        }

        // The thumbnail accepts clicks only for failed downloads.
        holder.findViewCached(R.id.ivThumbnail).isClickable = (item.update.status == DownloadStatus.ERROR)
    }
}
