package app.ads2

import app.lambda.ReferenceLambda
import com.quatera.lib.AdManager

class BannerAdPresenter(private val adSource: AdManager) {

    /**
     * Settings and counters are read once when the presenter is built. Later changes at the source
     * are not seen here.
     */
    private val settings = adSource.nativeAdBanner.get()
    private val config = adSource.adSettings.get()
    private var shownCount = config.adShownCount
    private var maxCount = config.adLimit
    private var isReady = true
    private var enabled = config.isLoading
    private val showAdListener: ReferenceLambda =
        ReferenceLambda(2, this, BannerAdPresenter::class.java, "willShowAd", "willShowAd(II)Z", 0, 1)

}
