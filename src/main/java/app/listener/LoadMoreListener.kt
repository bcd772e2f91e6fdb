package app.listener

/** Asked for the next page when the list reaches its end. */
interface LoadMoreListener {
    fun onLoadMore()
}
