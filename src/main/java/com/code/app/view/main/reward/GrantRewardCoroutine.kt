/*
 * Adds one gem, stores the current time as the last earning and adds it to today's rewards, then
 * saves the reward.
 */
package com.code.app.view.main.reward

internal suspend fun grantRewardCoroutine(manager: RewardManager) {
    manager.reward.gems++
    manager.reward.lastEarningAt = System.currentTimeMillis()
    manager.reward.todayRewards.add(manager.reward.lastEarningAt)
    RewardManager.saveReward(manager, manager.reward)
}
