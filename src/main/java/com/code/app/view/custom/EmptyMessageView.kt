/*
 * Scrollable empty-state view that shows a message and, on becoming visible, tries a native ad,
 * falling back to an MREC banner. The ad manager is fetched during inflation, fetched again on
 * attach if it was cleared, and dropped on detach. The three views looked up in onFinishInflate
 * must exist in the layout, and nativeAdView wraps adContainer.
 */
package com.code.app.view.custom

import list.EmptyView

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import app.ads2.BannerContainer

import com.quatera.lib.AdManager
import com.quatera.lib.DefaultBannerAdDisplayView
import com.bumptech.glide.e_2
import com.code.app.R

class EmptyMessageView(context: Context, attrs: AttributeSet) : NestedScrollView(context, attrs),
    EmptyView {

    lateinit var adContainer: ViewGroup
    private lateinit var nativeAdView: BannerContainer
    lateinit var tvEmptyMessage: TextView
    lateinit var bannerMrec: DefaultBannerAdDisplayView
    /**
     * Read only in setVisibility: true picks the exit native ad, false the regular one.
     */
    var useExitStyle: Boolean = false
    /**
     * When false, setVisibility skips all ad handling and only changes visibility.
     */
    var enabledAds: Boolean = true
    private var adListener: AdManager? = null


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared so the view holds no manager while detached; onAttachedToWindow fetches it
        // again.
        adListener = null

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skipped in the layout editor and when the manager is still set from onFinishInflate.
        if (!isInEditMode && adListener == null) {
            adListener = e_2.h(context)?.adManagerProvider?.get() as AdManager?
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) return


        adListener = e_2.h(context)?.adManagerProvider?.get() as AdManager?

        adContainer = findViewById<ViewGroup>(R.id.ad_container)!!
        // As with ad_container, a missing tvEmptyMessage or banner_mrec makes the !! throw
        // NullPointerException during inflation.
        tvEmptyMessage = findViewById<TextView>(R.id.tvEmptyMessage)!!
        bannerMrec = findViewById<DefaultBannerAdDisplayView>(R.id.banner_mrec)!!

        nativeAdView = BannerContainer(adContainer)
    }

    override fun setMessage(msg: String) {
        tvEmptyMessage.text = msg
    }

    /**
     * Ad logic runs only for VISIBLE with ads enabled, and before the view's own visibility
     * changes; other values pass straight to super.
     */
    override fun setVisibility(visibility: Int) {
        if (enabledAds && visibility == VISIBLE) {
            // Stays null when no native ad is available
            var isShowNativeAd: Boolean? = null
            if (!useExitStyle) {
                val ad = adListener?.getNativeAd()?.get()
                if (ad != null) {
                    isShowNativeAd = ad.tryShowAd(nativeAdView)
                }
            } else {
                val ad = adListener?.getNativeAdExit()?.get()
                if (ad != null) {
                    isShowNativeAd = ad.tryShowAd(nativeAdView)
                }
            }

            // Only an explicit false from tryShowAd switches to the MREC banner. Null (no ad or no
            // manager) and true both take the else branch, which shows adContainer and hides the
            // banner.
            if (isShowNativeAd == false) {
                adContainer.visibility = GONE

                bannerMrec.useMRec = true
                bannerMrec.disabled = false
                bannerMrec.setAdVisible(true)
                // With no manager the banner is made visible, but no ad is requested.
                adListener?.let {
                    bannerMrec.showAd(it)
                }
            } else {
                bannerMrec.disabled = true
                bannerMrec.setAdVisible(false)
                adContainer.visibility = VISIBLE
            }
        }
        super.setVisibility(visibility)
    }
}
