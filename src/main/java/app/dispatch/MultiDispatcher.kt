package app.dispatch

import ads.admob.AdmobNativeAd
import android.view.View
import app.list.BaseListAdapter
import app.view.more.ActivityUtils
import com.quatera.lib.AdCallback
import com.code.app.view.base.BaseActivity
import com.code.domain.app.model.App
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardItem
import logging.RxLogger

/**
 * The app's listener roles of one R8-merged class (its library roles are in
 * MultiDispatcher.library.kt, out of the build): the cast of target follows the role.
 */
class MultiDispatcher private constructor(
    private val type: Int,
    private val target: Any?,
) : NativeAd.OnNativeAdLoadedListener, OnUserEarnedRewardListener {

    constructor(target: Any?, type: Int) : this(type, target)

    fun openStoreUrl(adapter: BaseListAdapter, view: View, position: Int) {
        val msg = target as BaseActivity
        val msgBase = adapter.getItem(position) as App
        msgBase.link?.let {
            ActivityUtils.openUrl(msg, it)
        }
    }

    /** The same open for a More-apps row whose adapter is not a BaseListAdapter (MoreAppView). */
    fun openStoreUrl(app: App) {
        app.link?.let { ActivityUtils.openUrl(target as BaseActivity, it) }
    }

    override fun onNativeAdLoaded(ad: NativeAd) {
        val msg = target as AdmobNativeAd
        // Once the source is destroyed, the ad is not queued; it is destroyed instead.
        if (msg.destroyed) {
            ad.destroy()
        } else {
            msg.pendingAds.add(ad)
            RxLogger.log("Admob Native Ad ${msg.getConfig().adSourceName} loaded")
        }
    }

    override fun onUserEarnedReward(item: RewardItem) {
        // Nothing is reported when no callback is set.
        val msg = target as AdCallback?
        if (msg != null) {
            // Event 2 carries the reward amount.
            msg.onAdEvent(2, item.amount)
        }
    }
}
