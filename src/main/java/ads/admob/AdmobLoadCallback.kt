package ads.admob

import app.ads.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Stores a loaded rewarded ad and reports the load to the callback: null on success, or the
 * error's message on failure.
 */
class AdmobLoadCallback(
    adapter: AdmobAdapter,
    private val callback: (String?) -> Unit
) : RewardedAdLoadCallback(adapter, 2) {
    override fun setLoadedAd(loadedAd: RewardedAd) {
        super.setLoadedAd(loadedAd)
        callback.invoke(null)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        callback.invoke(error.message)
    }
}
