/*
 * Shows the config's visible apps side by side in a horizontal RecyclerView inside the inflated
 * layout. The app list is read once when inflation finishes, and each bound row opens that app's
 * store page through MultiDispatcher when tapped.
 */
package com.code.app.view.more.apps

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.code.app.BR
import com.code.app.R
import com.code.domain.app.model.App

/** The More tab's apps row: its header, then the visible apps side by side (list_item_app). */
class MoreAppView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Without a list_entries child the view keeps no list and nothing retries later.
        val list = findViewById<RecyclerView>(R.id.list_entries) ?: return
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter holds the list as filtered at this moment; apps added to the config later
        // appear only when the view is inflated again.
        list.adapter = AppsAdapter(MoreAppListViewModel.visibleApps(context))
    }

    private class AppsAdapter(private val apps: List<App>) : RecyclerView.Adapter<AppsAdapter.Holder>() {
        class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Each row is inflated through data binding so that binding can set its item variable.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.list_item_app, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.setVariable(BR.item, apps[position])
            holder.binding.executePendingBindings()
            /**
             * The listener keeps the position it was bound with; the list never changes, so that
             * position names the same app when tapped.
             */
            holder.itemView.setOnClickListener { v -> app.dispatch.MultiDispatcher(v.context, 0).openStoreUrl(apps[position]) }
        }

        override fun getItemCount() = apps.size
    }
}
