/*
 * Adapter for an editable list. Each row's remove button deletes its item when clicked, updates
 * the adapter and the empty view, then reports the remaining items. Rows show a ListInputItem's
 * title, or else the item's toString.
 */
package app.view.more

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.holder.PagingHelper
import app.list.BaseListAdapter
import app.list.ListViewHolder
import app.list.ListViewModel
import com.code.app.R
import com.code.app.view.main.listinput.ListInputItem
import app.view.EmptyView
import app.view.RefreshLayout2

/** Rows of an editable entry list: each shows its title and a button that removes it. */
class MoreListAdapter<T>(
    recyclerView: RecyclerView,
    layoutRes: Int,
    viewModel: ListViewModel<T>,
    lifecycleOwner: LifecycleOwner,
    refreshView: RefreshLayout2?,
    emptyView: EmptyView?,
    pagingHelper: PagingHelper?
) : BaseListAdapter(recyclerView, layoutRes, viewModel, lifecycleOwner, refreshView, emptyView, pagingHelper) {

    /** Called with the remaining items after a row was removed. */
    var onItemsChanged: ((List<T>) -> Unit)? = null

    /**
     * The cast is unchecked, and data is the same list object as items, so a change through one
     * shows in the other.
     */
    @Suppress("UNCHECKED_CAST")
    val data: MutableList<T>
        get() = items as MutableList<T>

    override fun newViewHolder(view: View?): ListViewHolder {
        val holder = super.newViewHolder(view)
        holder.findViewCached(R.id.btn_remove)?.setOnClickListener {
            // The position is read at click time, not at bind time, so it stays correct after
            // earlier rows were removed.
            val position = holder.bindingAdapterPosition
            // bindingAdapterPosition is NO_POSITION (-1) while a row is detached, so this check
            // skips stale clicks.
            if (position in 0 until items.size) {
                items.removeAt(position)
                notifyItemRemoved(position)
                (emptyView as? View)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                // Removing row 1 of [a, b, c] passes [a, c].
                onItemsChanged?.invoke(data)
            }
        }
        return holder
    }

    override fun bindItemContent(holder: ListViewHolder, item: Any?) {
        super.bindItemContent(holder, item)
        (holder.findViewCached(R.id.text_title) as? TextView)?.text = (item as? ListInputItem)?.title ?: item?.toString()
    }
}
