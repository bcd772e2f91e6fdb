package app.view

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A pull-to-refresh container of a list. */
interface RefreshLayout2 {
    fun setAllowRefresh(allow: Boolean)
    fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener)
}
