package app.ads

import ads.admob.AdmobAdapter
import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Interstitial load callback of an AdmobAdapter (kind 2): stores the loaded ad, or clears it when
 * the load fails. The library kinds 0 and 1 merged into this class stay out of the build, in
 * AdLoadCallbackLib.kt.
 */
class AdLoadCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("Admob", "Admob Inter error ${error.code}")
        (target as AdmobAdapter).ad = null
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        (target as AdmobAdapter).ad = ad
    }
}
