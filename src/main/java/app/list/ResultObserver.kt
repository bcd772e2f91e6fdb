/*
 * Applies list results to a BaseListAdapter, with the action chosen by `i`. Mode 0 appends a page,
 * mode 1 replaces the whole list, and any other value reports an error string. Every mode finishes
 * by setting `listViewModel.loading` to false, so observers of that flag see the load end.
 */
package app.list

import android.app.Activity
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.google.android.material.snackbar.Snackbar

class ResultObserver(private val baseListAdapter: BaseListAdapter, private val listViewModel: ListViewModel<*>, private val i: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(i){
            0->{
                val newItems = t as List<Any>
                // An empty page inserts nothing, but loading is still cleared and refresh
                // completion still runs.
                if(newItems.isEmpty().not()){
                    val oldListSize =  baseListAdapter.items.size
                    baseListAdapter.items.addAll(newItems)
                    // The inserted range starts at the old size: 10 existing items plus 5 new
                    // notifies positions 10 to 14.
                    baseListAdapter.notifyItemRangeInserted(oldListSize, newItems.size)
                    baseListAdapter.onItemsTrimmed(newItems.size)
                }
                listViewModel.loading.value = false
                baseListAdapter.onRefreshComplete()
            }
            1->{
                val items = t as List<Any>?
                if (items !== baseListAdapter.items) {
                    // The identity check matters because clearing the list that was passed in
                    // would also empty the source before addAll.
                    baseListAdapter.items.clear()
                    baseListAdapter.items.addAll(items!!)
                }
                baseListAdapter.notifyDataSetChanged()
                baseListAdapter.setLoadMoreEnabled(baseListAdapter.loadMoreEnabled)
                listViewModel.loading.value = false
                baseListAdapter.onRefreshComplete()
            }
            else->{
                // A null or empty error only resets the views; a non-empty one is also stored in
                // `footerHelper.value` and shown in a snackbar.
                val error = t as String?
                if(TextUtils.isEmpty(error).not()) {
                    baseListAdapter.footerHelper?.value = error!!
                    // Show the stored message in a snackbar over the activity's content view
                    baseListAdapter.footerHelper?.let { helper ->
                        (helper.value as String?)?.let { message ->
                            (helper.host as Activity?)?.findViewById<View>(android.R.id.content)?.let { view ->
                                Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("OK") { }.show()
                            }
                        }
                    }
                    (baseListAdapter.emptyView as EmptyMessageView?)?.visibility = View.GONE
                    (baseListAdapter.refreshView as RefreshLayout?)?.isRefreshing = false
                    // Both branches leave the same state: empty view hidden, refresh stopped and
                    // loading false.
                    listViewModel.loading.value = false
                }else {
                    (baseListAdapter.emptyView as EmptyMessageView?)?.visibility = View.GONE
                    (baseListAdapter.refreshView as RefreshLayout?)?.isRefreshing = false
                    listViewModel.loading.value = false
                }
            }
        }
    }
}
