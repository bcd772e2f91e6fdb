package O0

/** R8 names of androidx SwipeRefreshLayout and its listener. */
typealias l_2 = androidx.swiperefreshlayout.widget.SwipeRefreshLayout
typealias j = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
