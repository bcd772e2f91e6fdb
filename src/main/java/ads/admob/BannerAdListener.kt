/*
 * Connects an AdMob banner's load results to the app's ad callback and container. On load it
 * reports success, places the AdView in the container when it has no parent yet, and makes the
 * container visible; on failure it only reports -1 with the error code.
 */
package ads.admob

import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.quatera.lib.AdCallback
import com.quatera.lib.AdViewContainer
import com.quatera.lib.DefaultBannerAdDisplayView

/** A loaded banner goes into its container, which shows; a failed load reports -1 with the code. */
class BannerAdListener(
    private val container: AdViewContainer,
    private val callback: AdCallback?,
    private val adView: AdView,
) : AdListener() {
    override fun onAdLoaded() {
        callback?.onResult(0, 0)
        // A banner that reloads while already placed keeps its parent, so it is not added a second
        // time. Only a DefaultBannerAdDisplayView container receives the view.
        if (adView.parent == null) {
            (container as? DefaultBannerAdDisplayView)?.setAdView(
                adView,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
            )
        }
        container.setAdVisible(true)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The container's visibility is left unchanged here.
        callback?.onResult(-1, error.code)
    }
}
