package app.ads2

import com.quatera.lib.AdManager

class BannerAdPresenter(private val adSource: AdManager) {

    /**
     * Settings and counters are read once when the presenter is built. Later changes at the source
     * are not seen here.
     */
    val settings = adSource.nativeAdBanner.get()
    val config = adSource.adSettings.get()
    var shownCount = config.adShownCount
    var maxCount = config.adLimit
    var isReady = true
    var enabled = config.isLoading
    val showAdListener: (Int, Int) -> Boolean = ::willShowAd

    /**
     * The feed ad goes in the row at `shownCount`, then in every `maxCount`-th row after it; with
     * `maxCount` below 1 only the first one shows.
     */
    fun willShowAd(position: Int, viewType: Int): Boolean {
        if (position < shownCount) return false
        val offset = position - shownCount
        return if (maxCount > 0) offset % maxCount == 0 else offset == 0
    }
}
