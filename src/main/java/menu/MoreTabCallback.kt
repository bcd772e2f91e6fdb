package menu

import com.code.app.view.main.MainActivity
import com.code.app.view.more.MoreTabFragment

/**
 * Deferred More-tab work: 1 shows the rewarded ad for gems, 2 (billing ready) rebuilds the menu,
 * 3 shows an interstitial. Equal callbacks (same fragment and kind) are queued only once.
 */
data class MoreTabCallback(val fragment: MoreTabFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity as? MainActivity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            1 -> fragment.rewardAdManager.get().showRewardAd(activity) { fragment.refreshMenuItems() }
            2 -> fragment.refreshMenuItems()
            else -> activity.adManager.get().interstitial.get().showAdSometimes(1, activity)
        }
    }
}
