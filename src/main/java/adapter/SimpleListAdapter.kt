package adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.holder.PagingHelper
import app.list.BaseListAdapter
import app.list.ListViewModel
import app.view.EmptyView
import app.view.RefreshLayout2

/** A list whose rows are bound through their data-binding layout, with nothing added. */
class SimpleListAdapter(
    recyclerView: RecyclerView,
    layoutRes: Int,
    viewModel: ListViewModel<*>,
    lifecycleOwner: LifecycleOwner,
    refreshView: RefreshLayout2?,
    emptyView: EmptyView?,
    pagingHelper: PagingHelper?
) : BaseListAdapter(recyclerView, layoutRes, viewModel, lifecycleOwner, refreshView, emptyView, pagingHelper) {

    /** The generated constructor's form; the last argument is not used. */
    constructor(
        recyclerView: RecyclerView,
        layoutRes: Int,
        viewModel: ListViewModel<*>,
        lifecycleOwner: LifecycleOwner,
        refreshView: RefreshLayout2?,
        emptyView: EmptyView?,
        pagingHelper: PagingHelper?,
        unused: Int
    ) : this(recyclerView, layoutRes, viewModel, lifecycleOwner, refreshView, emptyView, pagingHelper)
}

/** The pull-to-refresh view of a list (BaseListAdapter.refreshView). */
val BaseListAdapter.refreshLayout: RefreshLayout2?
    get() = refreshView

fun BaseListAdapter.setLoadMoreEnabled(enabled: Boolean) {
    loadMoreEnabled = enabled
}
