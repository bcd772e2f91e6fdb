/*
 * Builds the list of BuyItems on offer from the configured rwdBis string, or from a built-in
 * fallback string when that is null. The string is parsed with the reward manager's Gson, and any
 * failure yields an empty list.
 */
package com.code.app.view.main.reward

import com.code.app.view.main.reward.model.BuyItem
import com.google.gson.reflect.TypeToken
import app.config.ContentSelectorCache
import io.reactivex.rxjava3.internal.operators.observable.h_2
import logging.RxLogger

fun loadRewards(viewModel: RewardProfileViewModel): List<BuyItem> {
    val manager = viewModel.rewardAdManager.get()
    val assets = manager.assets
    val encrypted = ContentSelectorCache.config.rwdBis
        ?: "kr9r03O25lgywNi+0VgUiM8jBy/BnxXNu7N3T7eDIwj+2XzXfLk352hBMO5hg4ncgkURQxbQaNOr66qsQF/DsW/h7K7xqP7N2s3vlaJcbgRxQqtt28BQn26dSrh4+Wo0XV0XCxT2rnZweDy7hLbTvnsaIFEJs7fDF1sUwdiRAftzdwA6eXzr14r5l0w/q+cUahEjOTuow5RgrcVDNcBKKKuwYE8M/GdjRNc3V6nldoIpqqAouVkT1UVf3/QQSQ2q0+cvZzgd+gVg3UQYjgJ/x5i3d/deHoGWt1PUfLQfTOqWVuq0Px4a4wi9heyCYQobnPw5dcKpS8LvluibGsY6/MKSUOSyWoK91bZ9tJq79bBvz6OzSCCgjyRX+dMv1OAqdkpDgCvZJZytFIuk+Ibw+S2Y8h2McG6YxHJ4qQe9RuVNvhpv67QLLSOFp7bcP25X"
    // The string goes through h_2.m with the asset values "rwp" and "rws" before Gson parses it.
    // Any throw is logged and replaced by an empty list, including the one from !! when the parse
    // returns null.
    val list: List<BuyItem> = try {
        val gson = manager.gson
        val json = h_2.m(
            encrypted,
            assets.getString("rwp"),
            assets.getString("rws")
        )
        val type = object : TypeToken<List<BuyItem>>() {}.type
        gson.fromJson<List<BuyItem>>(json, type)!!
    } catch (e: Throwable) {
        RxLogger.logError(e)
        emptyList()
    }
    // Hands back a mutable copy rather than the list Gson built.
    return list.toMutableList()
}
