/*
 * Fills an ad buffer ahead of time and then shows an ad from it only on some calls. The choice is
 * random, and the caller sets the odds through divider.
 */
package app.mirevel

import app.purchase.AdsEligibility
import app.task.AdSourceBuffer
import java.util.Random

class ThrottledAdShower(val adState: AdsEligibility) {
    val cache = AdSourceBuffer(16, false)

    fun preload() {
        if (adState.shouldShowAds()) {
            cache.releaseAll(adState)
        }
    }

    fun showAdSometimes(divider: Int, container: Any) {
        if (adState.shouldShowAds()) {
            // A divider of zero or less falls back to 3. This local value shadows the parameter.
            val divider = if (divider > 0) divider else 3
            // An ad shows only when the random value in 0 until divider equals divider / 2, which
            // is a 1 in divider chance. For example, divider 4 shows only on a roll of 2, and the
            // fallback of 3 shows only on a roll of 1.
            val shouldAdShow = (Random().nextInt(divider) == (divider / 2))
            if (shouldAdShow) {
                try {
                    val adInstance = cache.findFirstAvailable(adState)
                    // If no source is available, nothing is shown. Errors while showing are
                    // swallowed, so the caller never sees a failure.
                    adInstance?.showAd(container, null, null)
                } catch (exceptionWhileShowing: Throwable) {
                    // Ignored
                }
            }
        }
    }
}
