/*
 * Keeps a buffer of ad sources that can be filled ahead of time and shown on demand. Both methods
 * do nothing while adState says ads should not be shown.
 */
package app.mirevel

import app.purchase.AdsEligibility
import app.task.AdSourceBuffer

class AdPreloader(val adState: AdsEligibility){
    val cache = AdSourceBuffer(16, false)

    fun preload() {
        if (adState.shouldShowAds()) {
            cache.releaseAll(adState)
        }
    }

    /**
     * Returns true only when an available source was found and its showAd returned normally. A
     * thrown error is swallowed and gives false.
     */
    fun tryShowAd(adContainer: Any): Boolean {
        if (adState.shouldShowAds()) {
            try {
                val readyAd = cache.findFirstAvailable(adState)
                if (readyAd != null) {
                    readyAd.showAd(adContainer, null, null)
                    return true
                }
            } catch (exceptionWhileShowing: Throwable) {
                // Ignored
            }
        }
        return false
    }
}
