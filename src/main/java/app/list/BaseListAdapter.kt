/*
 * Drives a RecyclerView from a ListViewModel: the constructor subscribes observers to the model's
 * LiveData streams, which push pages and states back into the adapter, and then installs the
 * adapter on the view. Items sit in a plain list followed by at most one load-more footer, whose
 * state in footerState (idle, loading, end, failed) picks the indicator the footer shows. Binding
 * a position near the footer while it is idle switches it to loading and asks the loader for the
 * next page once. onRefreshComplete or setLoadMoreEnabled return it to idle. Item layouts come
 * from a LayoutTypeResolver when one is set, otherwise from defaultLayoutRes.
 */
package app.list

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ads2.BannerAdPresenter
import app.animation.ActionClickListener
import app.holder.PagingHelper
import app.listener.ItemClickListener
import app.listener.ItemLongClickListener
import app.listener.LoadMoreListener
import app.listener.SpanSizeListener
import app.measurement2.LayoutTypeResolver
import app.view.EmptyView
import app.view.RefreshLayout2
import com.code.app.R
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.download.DownloadItemListener

/**
 * Construction has side effects: it registers six observers tied to lifecycleOwner and assigns
 * this adapter to recyclerView.
 */
abstract class BaseListAdapter(recyclerView: RecyclerView, layoutRes: Int, viewModel: ListViewModel<*>, lifecycleOwner: LifecycleOwner, refreshView: RefreshLayout2?, emptyView: EmptyView?, footerHelper: PagingHelper?) : RecyclerView.Adapter<ListViewHolder>() {
    /**
     * When true, getFooterCount keeps the footer even after footerState.e marks it as gone.
     */
    var firstPageLoaded: Boolean = false

    var defaultLayoutRes: Int = 0

    var recyclerView: RecyclerView? = null
    @JvmField
    var loadMoreEnabled: Boolean = false
    var loader: ListRefreshListener? = null
    val emptyView: EmptyView?
    val refreshView: RefreshLayout2?

    var items: MutableList<Any> = ArrayList()
    var layoutTypeResolver: LayoutTypeResolver? = null
    val footerState = FooterState().apply {
        c = 1
        e = false
    }
    /**
     * The number of trailing positions whose binding starts the next page load; with 1, only the
     * footer position itself triggers it.
     */
    var prefetchDistance: Int = 1
    var footerVisible: Boolean = false
    /**
     * Set when a page request goes out, and cleared only by onRefreshComplete or by
     * setLoadMoreEnabled inserting the footer.
     */
    var loadingMore: Boolean = false
    var itemClickListener: ItemClickListener? = null
    val footerHelper: PagingHelper?
    var longClickListener: DownloadItemListener? = null
    lateinit var inflater: LayoutInflater
    var loadMoreListener: LoadMoreListener? = null
    /**
     * While this is null, bindItemContent hides every banner container.
     */
    var swipeHandler: BannerAdPresenter? = null

    init {
        LinearInterpolator()
        if (layoutRes != 0) {
            this.defaultLayoutRes = layoutRes
        }

        this.refreshView = refreshView
        this.emptyView = emptyView
        this.footerHelper = footerHelper
        this.footerVisible = true

        viewModel.data.observe(lifecycleOwner, ResultObserver(this, viewModel, 0))
        viewModel.reset.observe(lifecycleOwner, ResultObserver(this, viewModel, 1))
        viewModel.loading.observe(lifecycleOwner, DownloadListObserver(this, 0))
        viewModel.message.observe(lifecycleOwner, ResultObserver(this, viewModel, 2))
        viewModel.loadMoreEnd.observe(lifecycleOwner, LoadMoreEndObserver(this, viewModel, recyclerView))
        viewModel.loadMoreCompleted.observe(lifecycleOwner, DownloadListObserver(this, 1))

        // The loader and the refresh listener are two separate ListRefreshListener instances
        // wrapping the same view model.
        this.loader = ListRefreshListener(viewModel)
        this.firstPageLoaded = true
        this.loadMoreEnabled = true
        this.loadingMore = false

        if (this.recyclerView == null) {
            this.recyclerView = recyclerView
        }
        refreshView?.setRefreshListener(ListRefreshListener(viewModel))
        // The layout manager must be in place before the adapter is assigned, because
        // onAttachedToRecyclerView reads it at that moment to install the grid span lookup.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        recyclerView.adapter = this
    }

    /**
     * The id equals the position, so it identifies a slot rather than an item.
     */
    final override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Negative positions map to the header type, positions past the items to the load-more footer
    final override fun getItemViewType(position: Int): Int {
        val itemCount = items.size
        return when {
            position < 0 -> 273
            // With no resolver every item is type 0, and onCreateViewHolder falls back to
            // defaultLayoutRes; a null item gets -255.
            position < itemCount -> layoutTypeResolver?.let { resolver ->
                val item: Any? = items[position]
                if (item != null) resolver.resolveType(item) else -255
            } ?: 0
            (position - itemCount) >= 0 -> 546
            else -> 819
        }
    }

    /**
     * Subclass hook; by default it does only the banner and data-binding work in bindItemContent.
     */
    open fun bindItem(holder: ListViewHolder, item: Any?) {
        bindItemContent(holder, item)
    }

    /**
     * Every path that does not show a banner hides the container, because holders are recycled and
     * a banner shown for an earlier item would otherwise stay visible.
     */
    open fun bindItemContent(holder: ListViewHolder, item: Any?) {
        val presenter = swipeHandler
        if (presenter != null) {
            val position = holder.bindingAdapterPosition
            val viewType = holder.itemViewType
            val container = holder.swipeLayout
            if (container != null && presenter.isReady && presenter.config.shouldShowAds()) {
                // Refresh the cached banner settings when the config changed
                val config = presenter.config
                // The counts and limit are copied from the config only when its flag differs from
                // the cached enabled flag, so they are not reset on every bind.
                if (config.isLoading != presenter.enabled) {
                    presenter.shownCount = config.adShownCount
                    presenter.maxCount = config.adLimit
                    presenter.enabled = config.isLoading
                }
                container.isAttached = presenter.enabled
                if (presenter.willShowAd(position, viewType)) {
                    // A banner that willShowAd approves but that fails to show is hidden as well.
                    if (!presenter.settings.tryShowAd(container)) {
                        container.setContainerVisible(false)
                    }
                } else {
                    container.setContainerVisible(false)
                }
            } else if (container != null) {
                container.setContainerVisible(false)
            }
        } else {
            holder.swipeLayout?.setContainerVisible(false)
        }
        if (holder.stateHolder != null) {
            // Variable id 1 receives the item; executePendingBindings applies it during this bind
            // instead of on the next frame.
            holder.stateHolder?.setVariable(1, item)
        }
        if (holder.stateHolder != null) {
            holder.stateHolder?.executePendingBindings()
        }
    }

    /**
     * Returns 1 only when a loader exists, load-more is enabled, the list is non-empty, and either
     * the first page is loaded or the footer has not been marked gone.
     */
    fun getFooterCount(): Int {
        val hasHelper = loader != null
        val hasItems = items.size != 0
        return if (hasHelper && loadMoreEnabled && (firstPageLoaded || !footerState.e)) {
            // An empty list never gets a footer, so it never shows the loading indicator and never
            // triggers a page load from binding.
            if (hasItems) 1 else 0
        } else {
            0
        }
    }

    final override fun getItemCount(): Int {
        val size = items.size
        return size + getFooterCount()
    }

    open fun createViewHolder(view: View?): ListViewHolder {
        return newViewHolder(view)
    }

    open fun newViewHolder(view: View?): ListViewHolder {
        return ListViewHolder(view!!)
    }

    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = SpanSizeListener(this, layoutManager)
        }
    }

    final override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // With 20 items and a footer, getItemCount is 21; with prefetchDistance 1, binding
        // position 20 while the state is idle starts a load.
        if (getFooterCount() != 0 && position >= itemCount - prefetchDistance && footerState.c == 1) {
            // Guard with adapter-level loadingMore flag to prevent
            // duplicate pagination requests while one is already in flight
            footerState.c = 2
            if (!loadingMore) {
                loadingMore = true
                // Posting defers the load until after the current bind pass; the direct call runs
                // only when no RecyclerView is held.
                recyclerView?.post { loader!!.load() } ?: loader!!.load()
            }
        }

        val viewType = holder.itemViewType
        if (viewType != 273) {
            if (viewType != 546) {
                // Types 819 and 1365 get no binding; header 273 is skipped by the outer check.
                if (viewType != 819 && viewType != 1365) {
                    bindItem(holder, getItem(position))
                }
            } else {
                // Footer view: show the indicator matching the load-more state
                when (footerState.c) {
                    1 -> {
                        holder.setVisible(R.id.swipe_layout, false)
                        holder.setVisible(R.id.chat_timestamp, false)
                        holder.setVisible(R.id.chat_content, false)
                    }
                    2 -> {
                        holder.setVisible(R.id.swipe_layout, true)
                        holder.setVisible(R.id.chat_timestamp, false)
                        holder.setVisible(R.id.chat_content, false)
                    }
                    3 -> {
                        holder.setVisible(R.id.swipe_layout, false)
                        holder.setVisible(R.id.chat_timestamp, true)
                        holder.setVisible(R.id.chat_content, false)
                    }
                    4 -> {
                        holder.setVisible(R.id.swipe_layout, false)
                        holder.setVisible(R.id.chat_timestamp, false)
                        holder.setVisible(R.id.chat_content, true)
                    }
                }
            }
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // The inflater is refreshed from each parent's context, and the footer and item branches
        // below rely on it.
        inflater = LayoutInflater.from(parent.context)
        val holder: ListViewHolder
        when (viewType) {
            273 -> {
                holder = createViewHolder(null)
            }
            546 -> {
                holder = createViewHolder(inflater.inflate(R.layout.view_lazy_load_more, parent, false))
                holder.itemView.setOnClickListener(ActionClickListener(this, 3))
            }
            819 -> {
                holder = createViewHolder(null)
            }
            1365 -> {
                holder = createViewHolder(null)
            }
            else -> {
                // The layout id is looked up by view type in the resolver's table, with -404 when
                // the type is absent; without a resolver, defaultLayoutRes is used.
                val layoutId = layoutTypeResolver?.let { (it.layoutIds as SparseIntArray).get(viewType, -404) } ?: defaultLayoutRes
                holder = createViewHolder(inflater.inflate(layoutId, parent, false))
                holder.let {
                    it.itemView?.let {
                        // The position is read at click time, so it reflects moves that happened
                        // after the holder was created.
                        if (itemClickListener != null) it.setOnClickListener { view -> itemClickListener?.onItemClick(view, holder.bindingAdapterPosition) }
                        if (longClickListener != null) it.setOnLongClickListener(ItemLongClickListener(this, holder))
                    }
                }
            }
        }
        holder.adapter = this
        return holder
    }

    final override fun onViewAttachedToWindow(holder: ListViewHolder) {
        val viewType = holder.itemViewType
        // In a staggered grid, the header, footer and other non-item types span every column.
        if (viewType == 1365 || viewType == 273 || viewType == 819 || viewType == 546) {
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = true
            }
        }
    }

    fun getItem(position: Int): Any? {
        return if (position < 0 || position >= items.size) null else items[position]
    }

    fun onRefreshComplete() {
        // getItemCount is 0 only when items is empty, because the footer requires items.
        emptyView?.let { (it as EmptyMessageView).setVisibility(if (getItemCount() == 0) View.VISIBLE else View.GONE) }
        refreshView?.let { (it as RefreshLayout).setRefreshing(false) }
        // Without a footer there is no load-more state to reset.
        if (getFooterCount() == 0) return

        this.loadingMore = false
        this.firstPageLoaded = true
        this.footerState.c = 1
        // The footer sits at index items.size, so only that row is rebound to show the idle
        // indicator.
        notifyItemChanged(items.size)
    }

    /**
     * Rebinds everything only when the list already has the expected size; otherwise it does
     * nothing.
     */
    fun onItemsTrimmed(currentSize: Int) {
        if (items.size == currentSize) {
            notifyDataSetChanged()
        }
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        val countBefore = getFooterCount()
        this.loadMoreEnabled = enabled
        val countAfter = getFooterCount()
        val itemCount = items.size
        // The footer is removed or inserted at items.size, so with 20 items position 20 changes.
        // An inserted footer starts idle in state 1, with no page load counted as in flight.
        if (countBefore == 1) {
            if (countAfter == 0) notifyItemRangeRemoved(itemCount, 1)
        } else if (countAfter == 1) {
            this.loadingMore = false
            this.footerState.c = 1
            notifyItemRangeInserted(itemCount, 1)
        }
        this.footerVisible = enabled
    }
}

/** Load-more footer: [c] 1 idle, 2 loading, 3 end, 4 failed; [e] the footer is gone after the end. */
class FooterState {
    var c: Int = 1
    var e: Boolean = false
}
