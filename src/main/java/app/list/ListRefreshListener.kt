package app.list

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh reloads the list; [load] asks for the next page. */
class ListRefreshListener(private val viewModel: ListViewModel<*>) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = viewModel.reload()

    fun load() = viewModel.fetch()
}
