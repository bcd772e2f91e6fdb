/*
 * Runs loadRewardConfigCoroutine on the IO dispatcher, suspending the caller until the manager's
 * reward and config are set.
 */
package com.code.app.view.main.reward

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadRewardConfigLauncher(manager: RewardManager) {
    withContext(Dispatchers.IO) {
        loadRewardConfigCoroutine(manager)
    }
}
