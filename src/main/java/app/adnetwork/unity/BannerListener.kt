/*
 * Receives Unity banner load results for one banner and passes them to the host's callback and
 * display container. UnityBannerAd fills in bannerView, displayContainer and loadCallback before
 * the banner starts loading. After a load result arrives, success or failure, all three fields are
 * set to null. A later event therefore cannot reach the old container or call the callback a
 * second time. Clicks and leaving the app are only logged.
 */
package app.adnetwork.unity

import android.view.Gravity
import android.widget.LinearLayout
import android.util.Log
import com.quatera.lib.AdCallback
import com.quatera.lib.AdViewContainer
import com.quatera.lib.DefaultBannerAdDisplayView
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

class BannerListener : BannerView.IListener {
    var displayContainer: AdViewContainer? = null
    var bannerView: BannerView? = null
    var loadCallback: AdCallback? = null

    /**
     * On success the callback gets (0, 0) and the container is made visible. The banner is
     * attached only if it has no parent yet, because UnityBannerAd normally adds it to the
     * container before the load ends.
     */
    override fun onBannerLoaded(bannerAdView: BannerView) {
        Log.i("UnityAds", "UnityAds onBannerLoaded: " + bannerAdView.placementId)
        loadCallback?.onResult(0, 0)
        displayContainer?.setAdVisible(true)
        bannerView?.run {
            val container = displayContainer
            if (parent == null && container != null) {
                // This cast throws ClassCastException if the container is some other
                // AdViewContainer type.
                container as DefaultBannerAdDisplayView
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                container.setAdView(this, params)
            }
        }
        displayContainer?.setAdVisible(true)
        displayContainer = null
        loadCallback = null
        bannerView = null
    }

    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
        Log.w("UnityAds", "UnityAds failed to load banner for " + bannerAdView.placementId + " with error: " + errorInfo.errorCode + " " + errorInfo.errorMessage)
        // On failure the callback gets -1 plus the Unity error code, and the container's
        // visibility is left unchanged.
        loadCallback?.onResult(-1, errorInfo.errorCode)

        displayContainer = null
        loadCallback = null
        bannerView = null
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        Log.i("UnityAds", "UnityAds onBannerClick: " + bannerAdView.placementId)
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView) {
        Log.i("UnityAds", "UnityAds onBannerLeftApplication: " + bannerAdView.placementId)
    }

    override fun onBannerShown(view: BannerView) {
    }
}
