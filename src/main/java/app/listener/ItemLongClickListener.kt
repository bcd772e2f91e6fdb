package app.listener

import android.view.View
import app.list.BaseListAdapter
import app.list.ListViewHolder

/** A long press on a row goes to the adapter's row-action listener like a tap on one of its buttons. */
class ItemLongClickListener(private val adapter: BaseListAdapter, private val holder: ListViewHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val listener = adapter.longClickListener ?: return false
        listener.onItemChildClick(adapter, v, holder.bindingAdapterPosition)
        return true
    }
}
