/*
 * Tests the reward flow through a started MainActivity: the gift view in DownloadListFragment, the
 * rewarded-ad caps in RewardManager, and RewardProfileFragment opened from the More tab. Each test
 * reads its outcome from the message view of the latest dialog. shownMessage dismisses that dialog
 * after reading it, so the next read sees only the next dialog. start waits for the reward file
 * load that runs off the main thread, because the reward state the tests edit comes from it.
 */
package com.code.app.view.main.reward

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import app.list.BaseListAdapter
import app.view.more.MoreTabAction
import com.code.app.AppRunner
import com.code.app.MainApplication
import com.code.app.R
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import com.code.app.view.main.reward.model.BuyItem
import com.code.app.view.more.MoreTabFragment
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdSourceType
import ads.admob.AdMobProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Rewards: the gift's first-use dialog and rewarded-ad path, the caps, the profile and redeeming. */
@RunWith(AppRunner::class)
class RewardManagerTest {
    /**
     * Runs the main looper with its clock moved one second, enough for posted dialog work to show.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The reward file's load (started by the activity) runs on an IO thread: let it end first.
        Thread.sleep(300)
        // A second idle runs what the finished load posted back to the main thread.
        idle()
        return activity
    }

    private fun shownMessage(): String {
        // Fails with a null dereference if the latest dialog has no standard message view.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.dismiss()
        return text
    }

    @Test
    fun giftShowsTheFirstUseDialogThenTheRewardedAdEndsWithNoAd() {
        val activity = start()
        val list = activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
        val ads = (activity.application as MainApplication).adManager
        // With this one rewarded source and no ad loaded, the second tap ends in the no-ad
        // message.
        val config = AdSourceConfig(activity, hashMapOf("admob_rewarded_id" to "r"), "admob", AdSourceType.Rewarded)
        ads.rewarded.get().source.addSource(AdMobProvider().createRewarded(activity, config))
        val gift = list.binding.g as View

        gift.performClick()
        idle()
        // The first tap shows the first-use explanation instead of trying an ad.
        assertEquals(activity.getString(R.string.reward_first_use_message), shownMessage())

        gift.performClick()
        idle()
        assertEquals(activity.getString(R.string.msg_no_reward_ad), shownMessage())
        // No ad was watched, so the gem count stays at zero.
        assertEquals(0, list.rewardAdManager.get().reward.gems)
    }

    @Test
    fun hourlyAndDailyCapsShowTheirDialogs() {
        val activity = start()
        val manager = (activity.application as MainApplication).rewardManager
        // Robolectric's framework clock (DateUtils.isToday) is set to the app's clock.
        val now = System.currentTimeMillis()
        SystemClock.setCurrentTimeMillis(now)
        // With firstUsedAt set, the cap messages are expected instead of the first-use dialog.
        manager.reward.firstUsedAt = now
        // maxPerHour entries, all at the current time, fill the hourly cap.
        manager.reward.todayRewards = ArrayList(List(manager.config.maxPerHour) { now })
        manager.showRewardAd(activity) {}
        idle()
        assertEquals(activity.getString(R.string.msg_reward_hourly_limit), shownMessage())
        // maxPerDay entries, each 1 ms before now and so still today, bring out the daily-limit
        // message.
        manager.reward.todayRewards = ArrayList(List(manager.config.maxPerDay) { now - 1 })
        manager.showRewardAd(activity) {}
        idle()
        assertEquals(activity.getString(R.string.msg_reward_daily_limit), shownMessage())
    }

    @Test
    fun profileOpensFromTheMoreTabAndRedeemingNeedsEnoughGems() {
        val activity = start()
        val moreTab = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as MoreTabFragment
        // Row action 0 of the More tab opens the reward profile.
        MoreTabAction(moreTab, 0).invoke()
        idle()
        // The profile page is hosted in the root_web_sign_in container.
        val page = activity.supportFragmentManager.findFragmentById(R.id.root_web_sign_in) as RewardProfileFragment
        val manager = page.rewardAdManager.get() as RewardManager
        manager.reward.gems = 2
        // bindData is called again so the view shows the gem count set above.
        page.bindData()
        assertEquals(manager.reward.getTotalGems(activity), page.layoutBinding.totalGemsText.text.toString())
        // The item list comes from the hidden reward file: none here, so it stays empty.
        assertEquals(0, (page.layoutBinding.recycler.adapter as BaseListAdapter).items.size)

        // Redeeming with only 2 gems is expected to show the presents message and to leave the
        // gems at 2.
        runBlocking { redeemItemFinish(BuyItem("d7", "7 days", 7, 5f), activity, manager, null) }
        idle()
        assertEquals(
            activity.getString(R.string.title_you_may_have_got_some_point_they_will_be_on_your_presents, activity.getString(R.string.pt_o)),
            shownMessage()
        )
        assertEquals(2, manager.reward.gems)
    }
}
