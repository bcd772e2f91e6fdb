/*
 * Shows the reward profile: the current reward bound into the layout and a BuyItem list from
 * RewardProfileViewModel. createContentView inflates the data-binding layout. setupViews wires the
 * toolbar, the list adapter and the play-now button, and it and the back icon both pop the back
 * stack. The reward is rebound on loadData, on reload and on every rewardUpdated emission. The
 * view model reloads the list on loadData and reload.
 */
package com.code.app.view.main.reward

import adapter.SimpleListAdapter
import ads.RewardAdManager
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import adapter.setLoadMoreEnabled
import adapter.refreshLayout
import com.code.app.BR
import com.code.app.R
import com.code.app.view.base.BaseDataBindingFragment
import databinding.RewardBinding
import javax.inject.Inject

class RewardProfileFragment : BaseDataBindingFragment<RewardBinding>() {

    @Inject
    lateinit var rewardAdManager: RewardAdManager

    lateinit var layoutBinding: RewardBinding

    /**
     * Created on first use. The provider's result is cast, so a different view model type fails at
     * that point.
     */
    private val viewModel by lazy {
        RewardProfileViewModelProvider(this, 0).invoke() as RewardProfileViewModel
    }

    /** The shown binding (the one createContentView inflates). */
    private val binding: RewardBinding
        get() = layoutBinding

    override fun createContentView(): View {
        layoutBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fragment_reward_profile,
            null,
            false,
            DataBindingUtil.getDefaultComponent()
        )
        return layoutBinding.root
    }

    /**
     * Every emission rebinds the reward, whatever its value. With the fragment as owner, delivery
     * follows the fragment's lifecycle.
     */
    override fun observeData() {
        (rewardAdManager.get() as RewardManager).rewardUpdated.observe(this) {
            bindData()
        }
    }

    override fun loadData() {
        bindData()
        viewModel.reload()
    }

    override fun setupViews() {
        val toolbar: Toolbar = layoutBinding.toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }
        layoutBinding.toolbar.setOnMenuItemClickListener(RewardProfileListener(this))

        // Refresh and load-more are both turned off, so the list changes only through
        // viewModel.reload.
        val adapter = SimpleListAdapter(layoutBinding.listView, R.layout.item_reward, viewModel, this, null, null, null, 3)
        adapter.refreshLayout?.setAllowRefresh(false)
        adapter.setLoadMoreEnabled(false)
        adapter.itemClickListener = RewardProfileListener(this)

        layoutBinding.playNowBtn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    /** Shows the current reward and reloads the list (DispatchLambda kind 14). */
    fun reload() {
        bindData()
        viewModel.reload()
    }

    fun bindData() {
        binding.setVariable(BR.manager, (rewardAdManager.get() as RewardManager).reward)
        binding.executePendingBindings()
    }
}

/** The reward list (the binding's recycler). */
private val RewardBinding.listView
    get() = recycler

/** The play-now button (the binding's button). */
private val RewardBinding.playNowBtn
    get() = button
