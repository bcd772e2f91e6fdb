package com.code.app.view.main.reward

import ads.RewardAdManager
import androidx.lifecycle.viewModelScope
import app.list.ListViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RewardProfileViewModel : ListViewModel() {

    @Inject
    lateinit var rewardAdManager: RewardAdManager

    /**
     * No-op, matching the fragment, which disables load-more for this list.
     */
    override fun fetch() {
    }

    override fun reload() {
        loadItemList()
    }

    private fun loadItemList(): Job {
        // The job is cancelled with the view model when it is cleared.
        return viewModelScope.launch {
            loadItemListCoroutine()
        }
    }
}
