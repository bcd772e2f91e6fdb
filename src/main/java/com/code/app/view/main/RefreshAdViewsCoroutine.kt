package com.code.app.view.main

import com.code.app.R
import com.code.app.view.more.MoreTabFragment
import com.code.domain.app.model.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.refreshAdViews(config: AppConfig) {
    // The ad config is built on the IO dispatcher. The views below are touched only after
    // withContext returns to the caller's context.
    withContext(Dispatchers.IO) {
        loadAdConfig(config)
    }

    val adManager = this.adManager.get()
    val consentInfo = adManager.consentInfo

    // Each loader runs only when its source list is non-empty and its own state is enabled.
    if (consentInfo.fullscreenAdSources.isNotEmpty()) {
        val banner = adManager.getBanner().get()
        val adState = banner.adState
        if (adState.isEnabled()) {
            banner.loader.load(adState)
        }
    }
    if (consentInfo.rewardedAdSources.isNotEmpty()) {
        val nativeAd = adManager.getNativeAd().get()
        val adState = nativeAd.adState
        if (adState.isEnabled()) {
            nativeAd.loader.load(adState)
        }
    }
    if (consentInfo.appOpenAdSources.isNotEmpty()) {
        val nativeAdExit = adManager.getNativeAdExit().get()
        val adState = nativeAdExit.adState
        if (adState.isEnabled()) {
            nativeAdExit.loader.load(adState)
        }
    }
    if (consentInfo.bannerAdSources.isNotEmpty()) {
        val openApp = adManager.getOpenApp().get()
        val adState = openApp.adState
        if (adState.isEnabled()) {
            openApp.loader.load(adState)
        }
    }
    if (consentInfo.nativeDetailsAdSources.isNotEmpty()) {
        adManager.getInterstitial().get().preload()
        adManager.getRewarded().get().preload()
    }
    if (consentInfo.nativeBannerAdSources.isNotEmpty()) {
        adManager.getNativeAdBanner().get().preload()
    }

    bannerAdView?.showAd(this.adManager.get())
    // The fragment lookup is skipped once the activity is finishing or destroyed.
    if (!isDestroyed && !isFinishing) {
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? MoreTabFragment)?.refreshMenuItems()
    }
}
