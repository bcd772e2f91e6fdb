package com.code.app.view.main.reward

internal suspend fun refreshRewardCoroutine(manager: RewardManager) {
    // Persists the in-memory reward unchanged.
    manager.saveReward(manager.reward)
}
