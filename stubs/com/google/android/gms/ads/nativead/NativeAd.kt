// Stand-in for Google Mobile Ads native ads (see ../MobileAds.kt): no ad is ever filled, so no
// NativeAd exists; the views are plain containers for the app's layouts.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val icon: Image?
    abstract val callToAction: String?
    abstract val store: String?
    abstract val price: String?
    abstract val advertiser: String?
    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var adChoicesView: AdChoicesView? = null
    var starRatingView: View? = null
    private var ad: NativeAd? = null

    /**
     * Only stores the ad; the SDK's view also registers the asset views for impressions and
     * clicks.
     */
    fun setNativeAd(ad: NativeAd) { this.ad = ad }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class AdChoicesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
