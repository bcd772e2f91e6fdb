package app.ads

import ads.admob.AdmobAdapter
import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Rewarded load callback of an AdmobAdapter (kind 2): stores the loaded ad, or clears it when the
 * load fails. The library kinds 0 and 1 merged into this class stay out of the build, in
 * RewardedAdLoadCallbackLib.kt.
 */
open class RewardedAdLoadCallback(@JvmField val target: Any?, @JvmField val kind: Int) :
    com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("Admob", "Admob Rewarded error ${error.message}")
        (target as AdmobAdapter).ad = null
    }

    override fun onAdLoaded(ad: RewardedAd) {
        setLoadedAd(ad)
    }

    /**
     * Open so a subclass can change where the loaded ad goes.
     */
    open fun setLoadedAd(rewardedAd: RewardedAd) {
        (target as AdmobAdapter).ad = rewardedAd
    }
}
