/*
 * Holds ad counters and flags, and decides from purchase state whether ads may show.
 * shouldShowAds, and isEnabled which returns the same value, are true only while neither the
 * remove-ads product nor the monthly or yearly subscription is purchased. The IabController is
 * fetched from its Lazy on every call.
 */
package app.purchase

import app.billing.ProductIds
import billing.IabController
import com.code.app.view.main.reward.RewardManager
import dagger.Lazy

class AdsEligibility(private val iabManager: Lazy<IabController>, val rewardAdManager: Lazy<RewardManager>) {
    var adShownCount: Int = 0
    var adLimit: Int = 5
    var lastShownTime: Long = 5 * 60 * 1000L

    var isLoading: Boolean = false
    var isReady: Boolean = false
    var isPaused: Boolean = false

    /** The same as shouldShowAds (the name several screens use). */
    fun isEnabled(): Boolean = shouldShowAds()

    fun shouldShowAds(): Boolean {
        val purchases = iabManager.get()
        return !purchases.isPurchased("com.downloader.videodownloader.imagedownload.filedownloader.remove_ads")
                && !purchases.isPurchased(ProductIds.SUB_MONTHLY)
                && !purchases.isPurchased(ProductIds.SUB_YEARLY)
    }
}
