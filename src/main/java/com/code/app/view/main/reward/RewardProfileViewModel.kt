/*
 * Backs the reward list. reload launches resetRewards in viewModelScope, so the work is cancelled
 * when the view model is cleared. fetch does nothing, and rewardAdManager is injected lazily.
 */
package com.code.app.view.main.reward

import dagger.Lazy
import androidx.lifecycle.viewModelScope
import app.list.ListViewModel
import javax.inject.Inject
import com.code.app.view.main.reward.model.BuyItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RewardProfileViewModel : ListViewModel<BuyItem>() {

    @Inject
    lateinit var rewardAdManager: Lazy<RewardManager>

    override fun fetch() {
    }

    override fun reload() {
        loadItemList()
    }

    private fun loadItemList(): Job {
        return viewModelScope.launch {
            resetRewards(this@RewardProfileViewModel)
        }
    }
}
