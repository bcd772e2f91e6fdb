/*
 * Saves the manager's current reward unchanged through RewardManager.saveReward.
 */
package com.code.app.view.main.reward

internal suspend fun refreshRewardCoroutine(manager: RewardManager) {
    RewardManager.saveReward(manager, manager.reward)
}
