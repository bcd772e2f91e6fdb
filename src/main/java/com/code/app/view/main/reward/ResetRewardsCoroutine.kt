package com.code.app.view.main.reward

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the items off the main thread, then passes them to getReset().g on the caller's context.
 */
suspend fun resetRewards(viewModel: RewardProfileViewModel) {
    val r = withContext(Dispatchers.IO) {
        loadRewards(viewModel)
    }
    viewModel.getReset().g(r)
}
