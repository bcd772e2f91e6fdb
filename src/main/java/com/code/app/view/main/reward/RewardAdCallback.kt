package com.code.app.view.main.reward

import com.quatera.lib.AdCallback

/** Hands the reward of a rewarded ad (event 2, with its amount) to [close], with the source's name. */
class RewardAdCallback(private val close: (String, Int) -> Unit, private val name: String) : AdCallback {
    override fun onEvent(type: Int, value: Int) {
        if (type == 2) close(name, value)
    }
}
