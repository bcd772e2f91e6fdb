/*
 * Inflates the promotion dialog's banner layout and keeps its root frame and banner pager
 * together.
 */
package com.code.app.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.code.app.R
import com.code.app.easybanner.view.BannerViewPager

/** The promotion dialog's banner body (dialog_promotion_banner). */
class DialogPromotionBannerBinding(val container: FrameLayout, val bannerPager: BannerViewPager) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogPromotionBannerBinding {
            // With a null parent and attachToRoot false, the inflated root comes back unattached,
            // and the caller must add it.
            val root = inflater.inflate(R.layout.dialog_promotion_banner, null, false) as FrameLayout
            // The !! throws a NullPointerException if the layout has no bannerPager view.
            return DialogPromotionBannerBinding(root, root.findViewById<BannerViewPager>(R.id.bannerPager)!!)
        }
    }
}
