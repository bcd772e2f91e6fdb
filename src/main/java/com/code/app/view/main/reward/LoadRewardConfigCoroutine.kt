/*
 * Loads the saved reward into the manager, then builds the manager's RewardConfig. It takes the
 * cached rwdCf string, or a built-in string when that is null, and passes it with two asset
 * strings to h_2.m. The result is parsed as JSON. Any failure in these steps is logged and leaves
 * a default RewardConfig.
 */
package com.code.app.view.main.reward

import com.code.app.view.main.reward.model.RewardConfig
import com.google.gson.reflect.TypeToken
import app.config.ContentSelectorCache
import logging.RxLogger
import java.io.StringReader

internal fun loadRewardConfigCoroutine(manager: RewardManager) {
    manager.reward = manager.loadReward()
    val rwdCf = ContentSelectorCache.config.rwdCf
    val encrypted = rwdCf ?: "98102j+jTfxp8+MIoy9n8CHtblc+yCLAveB5teGPvfw="
    manager.config = try {
        val decrypted = io.reactivex.rxjava3.internal.operators.observable.h_2.m(
            encrypted,
            manager.assets.getString("rwp"),
            manager.assets.getString("rws")
        )
        manager.gson.fromJson(StringReader(decrypted), TypeToken.get(RewardConfig::class.java))
    } catch (e: Throwable) {
        RxLogger.logError(e)
        // Falls back to the default config
        RewardConfig()
    }
}
