package com.code.app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseListAdapter

typealias BaseViewHolder = app.list.ListViewHolder

/** Taps on a list row and on the row's buttons, with the adapter that shows it. */
interface ItemClickListener : app.listener.ItemClickListener {
    fun onItemClick(adapter: BaseListAdapter, view: View, position: Int)

    fun onItemChildClick(adapter: BaseListAdapter, view: View, position: Int)

    override fun onItemClick(view: View, position: Int) {
        var parent = view.parent
        while (parent != null && parent !is RecyclerView) parent = parent.parent
        val adapter = (parent as RecyclerView?)?.adapter as BaseListAdapter? ?: return
        onItemClick(adapter, view, position)
    }
}

/** A list that loads further pages. */
interface LoadMoreListener
