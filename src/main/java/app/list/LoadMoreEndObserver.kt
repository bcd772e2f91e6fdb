package app.list

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

/** No more pages: stops loading; the footer goes away when the value is true, else it shows the end state. */
class LoadMoreEndObserver(private val adapter: BaseListAdapter, viewModel: ListViewModel<*>, recyclerView: RecyclerView) :
    Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (adapter.getFooterCount() == 0) return
        val gone = value == true
        adapter.loadingMore = false
        adapter.firstPageLoaded = false
        adapter.footerState.e = gone
        if (gone) {
            adapter.notifyItemRemoved(adapter.items.size)
        } else {
            adapter.footerState.c = 3
            adapter.notifyItemChanged(adapter.items.size)
        }
    }
}
