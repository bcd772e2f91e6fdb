/*
 * Spends gems on an item while holding a lock on the current reward and returns a code: 1 when it
 * is redeemed and saved, 3 for a negative value, 2 otherwise.
 */
package com.code.app.view.main.reward

import com.code.app.view.main.reward.model.BuyItem

fun redeemItemCoroutine(manager: RewardManager, item: BuyItem): Int {
    return synchronized(manager.reward) {
        val reward = manager.reward
        if (item.value > 0 && reward.gems >= item.value) {
            reward.gems -= item.value.toInt()
            // Converts days to milliseconds on top of remainTime, so 3 days adds 259,200,000 ms.
            reward.redeemedBonusTime = item.days * 86_400_000L + reward.remainTime
            reward.redeemedTime = System.currentTimeMillis()
            RewardManager.saveReward(manager, reward)
            1
        } else if (item.value < 0) {
            3
        } else {
            2
        }
    }
}
