/*
 * Runs refreshRewardCoroutine on the IO dispatcher, suspending the caller until the save has
 * finished.
 */
package com.code.app.view.main.reward

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshRewardLauncher(manager: RewardManager) {
    withContext(Dispatchers.IO) {
        refreshRewardCoroutine(manager)
    }
}
