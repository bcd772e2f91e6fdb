/*
 * Handles the reward profile's clicks: a list tap builds a redeem confirmation view bound to the
 * tapped BuyItem and the manager's reward, then opens it in a dialog together with an
 * ActionHandler for that item. Menu clicks are left unconsumed.
 */
package com.code.app.view.main.reward

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseListAdapter
import app.listener.ItemClickListener
import app.promotion.ActionHandler
import app.support.StorageUtils
import com.code.app.BR
import com.code.app.R
import com.code.app.view.main.reward.model.BuyItem

/**
 * Clicks of the reward profile: a tap on an item asks to redeem it (the confirmation dialog, whose
 * button redeems); the toolbar has no menu items of its own.
 */
class RewardProfileListener(private val fragment: RewardProfileFragment) : ItemClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Returning false leaves every toolbar item click unhandled here.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = false

    override fun onItemClick(view: View, position: Int) {
        // The adapter is reached through the clicked view's parent RecyclerView; a view not
        // directly inside one, or an adapter of another type, ends the click without effect.
        val adapter = (view.parent as? RecyclerView)?.adapter as? BaseListAdapter ?: return
        // An out-of-range position or a row that is not a BuyItem is ignored.
        val item = adapter.items.getOrNull(position) as? BuyItem ?: return
        // A fragment no longer attached to an activity opens no dialog.
        val activity = fragment.activity ?: return
        val manager = fragment.rewardAdManager.get() as RewardManager
        val binding: ViewDataBinding = DataBindingUtil.inflate(fragment.layoutInflater, R.layout.fragment_redeem_confirmation, null, false)
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.manager, manager.reward)
        // Bindings are applied at once so the view is filled before the dialog shows it.
        binding.executePendingBindings()
        StorageUtils.createDialog(activity, R.style.DackPassCodeDialogTheme, ActionHandler(binding, fragment, item, 5))
    }
}
