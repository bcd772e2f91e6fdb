/*
 * Keeps the user's Reward, stored as rw.so in the app's files directory after passing through h_2
 * with the "rwp" and "rws" assets. It also gates rewarded ads behind the daily and hourly limits
 * in config. The reward getter loads once and caches the result, while saveReward replaces the
 * cache, trims todayRewards to today's entries and rewrites the file. showRewardAd checks the
 * limits, then either shows an ad that is already loaded or starts a load behind an abortable
 * alert.
 */
package com.code.app.view.main.reward

import actions.AbortAction
import actions.CallbackAction
import app.mirevel.RewardedAdHolder
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.quatera.lib.AdManager
import com.code.app.R
import com.code.app.view.main.reward.model.Reward
import com.code.app.view.main.reward.model.RewardConfig
import com.code.domain.logic.model.AppAssets
import com.google.gson.Gson
import dialog.DialogHelper
import app.download.db.DownloadCallbacks
import io.reactivex.rxjava3.internal.operators.observable.h_2
import logging.RxLogger
import kotlinx.coroutines.launch
import app.download.PinMediaLoader
import app.list.FragmentNavigator
import app.playback.HlsDownloadFunction
import app.support.StorageUtils
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class RewardManager(
    val context: Context,
    val adManager: AdManager,
    val gson: Gson,
    val assets: AppAssets,
    val navigator: FragmentNavigator
) {

    /**
     * Stays null until the first read of reward, and only loadReward or the setter fill it.
     */
    private var cachedReward: Reward? = null
    var config: RewardConfig = RewardConfig()
    var installationId: String = ""
    val rewardUpdated = MutableLiveData<Boolean>()

    var reward: Reward
        get() {
            // The file is read only while the cache is empty. The !! cannot fail, because
            // loadReward always returns a Reward.
            if (cachedReward == null) {
                cachedReward = loadReward()
            }
            return cachedReward!!
        }
        set(value) {
            cachedReward = value
        }

    companion object {

        @JvmStatic
        fun saveReward(manager: RewardManager, reward: Reward) {
            val assets = manager.assets
            // Old timestamps are dropped before the write, so the stored list holds only today's
            // rewards.
            reward.todayRewards = ArrayList(filterTodayRewards(reward))
            // The cache is updated before encoding, so the in-memory reward changes even if the
            // write below fails.
            manager.reward = reward
            try {
                val json = manager.gson.toJson(reward)
                val encrypted = h_2.p(
                    json,
                    assets.getString("rwp"),
                    assets.getString("rws")
                )
                val file = File(manager.context.filesDir, "rw.so")
                // Overwrites any earlier rw.so. Errors from encoding or writing are logged and
                // swallowed.
                file.writeText(encrypted)
            } catch (e: Throwable) {
                RxLogger.logError(e)
            }
        }

        @JvmStatic
        fun filterTodayRewards(reward: Reward): ArrayList<Long> {
            // Keeps entries that DateUtils.isToday accepts as epoch milliseconds in the device's
            // time zone.
            return ArrayList(reward.todayRewards.filter { DateUtils.isToday(it) })
        }
    }

    fun loadReward(): Reward {
        val assets = assets
        // A missing file, unreadable content, a Gson failure or a null parse result all fall back
        // to a fresh Reward().
        val reward = try {
            val file = File(context.filesDir, "rw.so")
            if (file.exists()) {
                val origin = h_2.m(file.readText(), assets.getString("rwp"), assets.getString("rws"))
                gson.fromJson(origin, Reward::class.java)
            } else {
                null
            }
        } catch (e: Throwable) {
            RxLogger.logError(e)
            null
        }
        val r = reward ?: Reward()
        r.todayRewards = ArrayList(filterTodayRewards(r))
        return r
    }

    fun isHourlyLimitReached(): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        // The window is the current clock hour: at 14:37:12 local time, from is 14:00:00.000 and
        // to is 15:00:00.000, with to itself excluded.
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        val from = calendar.time.time
        val to = from + 60 * 60 * 1000
        // Counts today's timestamps inside the window, and the limit is reached once the count
        // meets config.maxPerHour.
        val rewards = filterTodayRewards(reward).sorted().filter { it in from..<to }.size
        return rewards >= config.maxPerHour
    }

    fun showRewardAd(activity: FragmentActivity, finished: () -> Unit) {
        // The daily cap is checked before the hourly one, and each case shows its own dialog and
        // returns without loading an ad.
        if (filterTodayRewards(reward).size >= config.maxPerDay) {
            StorageUtils.createDialog(
                activity,
                R.style.DackPassCodeDialogTheme,
                DownloadCallbacks(10, this, activity)
            )
            return
        } else if (isHourlyLimitReached()) {
            StorageUtils.createDialog(activity, R.style.DackPassCodeDialogTheme, HlsDownloadFunction(21))
            return
        }
        // First use is stamped once in memory, and the save is launched on the activity's
        // lifecycle scope without waiting for it.
        if (reward.firstUsedAt == 0L) {
            reward.firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                saveRewardLaunch(this@RewardManager)
            }
        }
        val rewardedAd = adManager.rewarded.get()
        // An ad that is already loaded is shown straight away. Otherwise an alert is shown and a
        // load begins.
        if (rewardedAd.source.hasReadySource()) {
            showLoadedAd(activity, rewardedAd)
            return
        }
        val isAbort = AtomicBoolean(true)
        val scaleType = ImageView.ScaleType.FIT_CENTER
        val message = activity.getString(2131952114)
        val buttonText = activity.getString(2131951690)
        DialogHelper.showAlert(
            activity,
            2131886088,
            message,
            true,
            buttonText,
            false,
            AbortAction(12, isAbort, activity)
        )
        rewardedAd.load(
            PinMediaLoader(
                isAbort,
                rewardedAd,
                this,
                activity,
                finished,
                2
            )
        )
    }

    fun showLoadedAd(activity: FragmentActivity, rewardedAd: RewardedAdHolder) {
        val adSource = rewardedAd.source
        if (!adSource.hasReadySource() || activity.isFinishing || activity.isDestroyed) {
            return
        }
        val isAbort: AtomicBoolean = AtomicBoolean()
        isAbort.set(true)
        // Grants the reward once per shown ad.
        val close: (String, Int) -> Unit = { name, amount ->
            if (isAbort.getAndSet(false)) {
                activity.lifecycleScope.launch {
                    showRewardCoroutine(activity, this@RewardManager, name, amount)
                }
            }
        }
        try {
            // Only the first available source for the current ad state is shown, and nothing
            // happens when there is none.
            val src = adSource.findFirstAvailable(rewardedAd.adState)
            if (src != null) {
                src.showAd(
                    activity, RewardAdCallback(
                        close,
                        src.getConfig().adSourceName
                    ), null
                )
            }
        } catch (e: Throwable) {
            // a failed ad display is ignored
        }
    }

    fun showRewardProfile(activity: FragmentActivity) {
        val fragmentManager = activity.supportFragmentManager
        val name = RewardProfileFragment::class.java.name
        // Instantiates RewardProfileFragment by class name through the fragment factory, gives it
        // an empty arguments Bundle and lets the navigator swap it in.
        navigator.replaceFragment(
            fragmentManager,
            fragmentManager.fragmentFactory.instantiate(Fragment::class.java.classLoader!!, name).apply {
                arguments = Bundle()
            },
            null)
    }

    /**
     * Shows the first-use dialog, whose CallbackAction holds finished, then stamps and saves
     * firstUsedAt the same way showRewardAd does.
     */
    fun showFirstUseDialog(activity: FragmentActivity, finished: () -> Unit) {
        StorageUtils.createDialog(
            activity,
            R.style.DackPassCodeDialogTheme,
            CallbackAction(2, finished)
        )
        if (reward.firstUsedAt == 0L) {
            reward.firstUsedAt = System.currentTimeMillis()
            activity.lifecycleScope.launch {
                saveRewardLaunch(this@RewardManager)
            }
        }
    }
}
