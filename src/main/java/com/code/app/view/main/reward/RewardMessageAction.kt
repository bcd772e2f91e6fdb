/*
 * Fills a DialogConfig with a reward message picked by kind, then adds an OK button with a null
 * listener. It is a function object, so it can be passed wherever a (DialogConfig) -> Unit builder
 * is expected.
 */
package com.code.app.view.main.reward

import androidx.fragment.app.FragmentActivity
import com.code.app.R
import dialogs.DialogConfig

class RewardMessageAction(val kind: Int, val manager: RewardManager, val activity: FragmentActivity) : (DialogConfig) -> Unit {
    override fun invoke(dialog: DialogConfig) {
        val tr: String = when (kind) {
            1 -> {
                // Only kind 1 sets rewardUpdated, so observers such as RewardProfileFragment
                // rebind the reward.
                manager.rewardUpdated.value = true
                activity.getString(R.string.title_you_earn_new_js_version, manager.reward.adsFreeTo)
            }
            else -> {
                // Kind 2 and kind 3 each pick their own string. Any other kind leaves the
                // placeholder empty.
                val segment1 = when (kind) {
                    2 -> manager.context.getString(R.string.pt_o)
                    3 -> manager.context.getString(R.string.pt_t)
                    else -> ""
                }
                activity.getString(R.string.title_you_may_have_got_some_point_they_will_be_on_your_presents, segment1)
            }
        }
        dialog.message = tr
        dialog.positiveButton(R.string.ok, null)
    }
}
