/*
 * Wraps one list row, optionally binding it to a data-binding object and a banner container found
 * in its layout. Views are looked up by id through a cache. Click ids are recorded and wired to
 * ActionClickListener. The owning adapter is stored by BaseListAdapter.onCreateViewHolder.
 */
package app.list

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BannerContainer
import app.animation.ActionClickListener
import com.code.app.R

class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val clickableIds = mutableSetOf<Int>()
    var adapter: BaseListAdapter? = null
    val viewCache = SparseArray<View>()
    val rootView: View = view
    var stateHolder: ViewDataBinding? = null
    var swipeLayout: BannerContainer? = null

    init {
        LinkedHashSet<Int>()
        HashSet<Int>()
        try {
            // A failure in either step leaves any field not yet assigned null; bindItemContent
            // treats a null field as no banner or no binding.
            this.swipeLayout = view.findViewById<ViewGroup>(R.id.banner_container)?.let { BannerContainer(it) }
            this.stateHolder = DataBindingUtil.bind(view)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Each id is recorded in clickableIds even when the view is not found; only found views are
     * made clickable and get the listener.
     */
    fun registerClickIds(vararg ids: Int) {
        val source = ids.asSequence()
        for (it in source) {
            clickableIds.add(it)
            val findViewById = findViewCached(it)
            if (findViewById != null) {
                if (!findViewById.isClickable) {
                    findViewById.isClickable = true
                }
                findViewById.setOnClickListener(ActionClickListener(this, 4))
            }
        }
    }

    fun findViewCached(resId: Int): View? {
        var view: View? = viewCache.get(resId)
        return if (view == null) {
            view = itemView.findViewById(resId)
            // A stored null reads the same as a missing entry, so an id absent from the layout is
            // searched again on every call.
            viewCache.put(resId, view)
            view
        } else {
            view
        }
    }

    fun setVisible(viewId: Int, visible: Boolean) {
        // The id must exist in the row's layout, or the non-null assertion throws.
        findViewCached(viewId)!!.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
