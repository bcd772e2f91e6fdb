/*
 * Writes the manager's current reward back to rw.so through saveReward.
 */
package com.code.app.view.main.reward

fun saveRewardCoroutine(manager: RewardManager) {
    val reward = manager.reward
    RewardManager.saveReward(manager, reward)
}
