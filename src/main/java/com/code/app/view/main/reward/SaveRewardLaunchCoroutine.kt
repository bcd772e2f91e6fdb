/*
 * Moves the reward save onto the IO dispatcher and suspends until it finishes.
 */
package com.code.app.view.main.reward

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveRewardLaunch(manager: RewardManager) {
    withContext(Dispatchers.IO) {
        saveRewardCoroutine(manager)
    }
}
