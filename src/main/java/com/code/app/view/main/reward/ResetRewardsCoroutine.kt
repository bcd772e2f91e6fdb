package com.code.app.view.main.reward

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the items off the main thread, then hands them to the view model's reset list on the
 * caller's context.
 */
suspend fun resetRewards(viewModel: RewardProfileViewModel) {
    val r = withContext(Dispatchers.IO) {
        loadRewards(viewModel)
    }
    viewModel.reset.value = r
}
