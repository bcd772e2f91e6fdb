/*
 * Handles the result of an app-open ad load: a failure is only logged as a warning, while a
 * success stores the ad and the current time on its AdmobAppOpenAd, which starts the availability
 * window.
 */
package ads.admob

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AdmobAppOpenCallback(
    private val appOpenAd: AdmobAppOpenAd,
) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("Admob", "Admob open app error ${error.message}")
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        appOpenAd.loadedAd = ad
        appOpenAd.loadTime = Date().time
    }
}
