// Stand-in for Unity Ads banners (com.unity3d.services.banners), see ../../ads/UnityAds.kt: a
// banner never loads.
package com.unity3d.services.banners

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout

/**
 * Imitates a Unity Ads banner: load reports NO_FILL to the listener at once, and destroy only
 * drops the listener, while a real banner requests an ad.
 */
class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : RelativeLayout(activity) {
    private var listener: IListener? = null

    fun setListener(listener: IListener?) { this.listener = listener }

    fun load() {
        listener?.onBannerFailedToLoad(this, BannerErrorInfo("No fill for placement $placementId", BannerErrorInfo.NO_FILL))
    }

    fun destroy() {
        listener = null
    }

    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView)
        fun onBannerShown(bannerAdView: BannerView)
        fun onBannerClick(bannerAdView: BannerView)
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo)
        fun onBannerLeftApplication(bannerAdView: BannerView)
    }
}

class BannerErrorInfo(val errorMessage: String, val errorCode: Int) {
    companion object {
        const val NATIVE_ERROR = 1
        const val NO_FILL = 3
    }
}

class UnityBannerSize(val width: Int, val height: Int) {
    companion object {
        /** The standard banner height across the screen width, in dp. */
        @JvmStatic
        fun getDynamicSize(context: Context): UnityBannerSize {
            val metrics = context.resources.displayMetrics
            return UnityBannerSize((metrics.widthPixels / metrics.density).toInt(), 50)
        }
    }
}
