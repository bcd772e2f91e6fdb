package app.listener

import androidx.recyclerview.widget.GridLayoutManager
import app.list.BaseListAdapter

/** In a grid the load-more footer spans the whole row; items take one span. */
class SpanSizeListener(private val adapter: BaseListAdapter, private val layoutManager: GridLayoutManager) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (adapter.getItemViewType(position) == 546) layoutManager.spanCount else 1
}
