/*
 * Caches one Google Mobile Ads app-open ad, which stays usable for four hours, and shows it over
 * an Activity. loadAd requests a new ad only when none is available. AdmobAppOpenCallback fills
 * loadedAd and loadTime when a load succeeds. showAd shows the cached ad unless the companion-wide
 * showing flag is set or the ad is missing or expired, and in those cases it starts a load
 * instead.
 */
package ads.admob

import android.app.Activity
import android.content.Context
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import java.util.HashMap

class AdmobAppOpenAd(context: Context, private val config: AdSourceConfig) : AdSource() {
    private val appContext: Context = context.applicationContext
    var loadedAd: AppOpenAd? = null
    var loadTime: Long = 0

    init {
        // The ad unit id is required
        config.adId!!
    }

    override fun load() {
        loadAd()
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return isAdAvailable()
    }

    override fun destroy() {

    }

    override fun showAd(container: Any?, callback: AdCallback?, data: HashMap<String, Any>?) {
        if (container is Activity) {
            if (!showing && isAdAvailable()) {
                try {
                    // onAdShowing(0, 0) is reported before show is called, and any Throwable from
                    // these calls is caught and ignored.
                    callback?.onAdShowing(0, 0)
                    loadedAd?.fullScreenContentCallback = AdmobFullScreenListener(this, callback)
                    loadedAd?.show(container)
                } catch (e: Throwable) {
                }
            } else {
                loadAd()
            }
        } else {
            throw IllegalArgumentException("Admob reward ad requires a BannerAdDisplay container")
        }
    }

    fun loadAd() {
        // Do not load if an unexpired ad is already loaded.
        if (isAdAvailable()) {
            return
        }
        val callback = AdmobAppOpenCallback(this)
        AppOpenAd.load(
            appContext,
            config.adId!!,
            AdRequest.Builder().build(),
            callback
        )
    }

    /** Whether an ad is loaded and was loaded less than 4 hours ago.  */
    private fun isAdAvailable(): Boolean {
        // 4 * 3600000 is 14,400,000 ms, so an ad loaded at time T stops counting as available
        // after T + 14,400,000 ms, even though loadedAd still references it.
        return loadedAd != null && Date().time - loadTime < 4 * 3600000
    }

    companion object {
        var showing = false
    }
}
