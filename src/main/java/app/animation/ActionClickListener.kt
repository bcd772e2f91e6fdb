package app.animation

import android.view.View
import app.list.BaseListAdapter
import app.list.ListViewHolder

/** Kind 3: a tap on the load-more footer retries after a failed page. Kind 4: a tap on a row button. */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> {
                val adapter = target as BaseListAdapter
                if (adapter.footerState.c == 4) {
                    adapter.footerState.c = 1
                    adapter.notifyItemChanged(adapter.items.size)
                }
            }
            else -> {
                val holder = target as ListViewHolder
                val adapter = holder.adapter ?: return
                adapter.longClickListener?.onItemChildClick(adapter, v, holder.bindingAdapterPosition)
            }
        }
    }
}
