package ads.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource

/**
 * Full-screen callback of an AdMob interstitial, rewarded or app-open ad: while an app-open ad is
 * on screen `AdmobAppOpenAd.showing` is set; when the ad ends it is dropped and the next one loads.
 */
class AdmobFullScreenListener(private val source: AdSource, private val callback: AdCallback?) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        if (source is AdmobAppOpenAd) AdmobAppOpenAd.showing = true
    }

    override fun onAdDismissedFullScreenContent() {
        finish()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        callback?.onResult(-1, error.code)
        finish()
    }

    private fun finish() {
        when (source) {
            is AdmobAppOpenAd -> {
                source.loadedAd = null
                AdmobAppOpenAd.showing = false
            }
            is AdmobAdapter -> source.ad = null
        }
        source.load()
    }
}
