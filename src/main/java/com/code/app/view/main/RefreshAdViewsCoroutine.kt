/*
 * Reloads the ad configuration off the main thread, then refreshes each ad placement whose source
 * list in the ad manager's consentInfo is non-empty. For placements with caches, it releases
 * cached ads only when that placement's state allows ads. The interstitial, rewarded and native
 * banner placements are preloaded instead. Finally it shows the banner and, if the activity is
 * still alive, refreshes the More tab menu.
 */
package com.code.app.view.main

import com.code.app.R
import com.code.app.view.more.MoreTabFragment
import com.code.domain.app.model.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.refreshAdViews(config: AppConfig) {
    // withContext suspends until loadAdConfig finishes, so the consentInfo read below already
    // reflects the new config when ads are allowed.
    withContext(Dispatchers.IO) {
        loadAdConfig(config)
    }

    val adManager = this.adManager.get()
    // When ads are off, loadAdConfig leaves this value unchanged, so the checks below run on the
    // previous lists.
    val consentInfo = adManager.consentInfo

    if (consentInfo.fullscreenAdSources.isNotEmpty()) {
        val banner = adManager.banner.get()
        val adState = banner.adState
        if (adState.shouldShowAds()) {
            banner.cache.releaseAll(adState)
        }
    }
    if (consentInfo.rewardedAdSources.isNotEmpty()) {
        val nativeAd = adManager.nativeAd.get()
        val adState = nativeAd.adState
        if (adState.shouldShowAds()) {
            nativeAd.cache.releaseAll(adState)
        }
    }
    if (consentInfo.appOpenAdSources.isNotEmpty()) {
        val nativeAdExit = adManager.nativeAdExit.get()
        val adState = nativeAdExit.adState
        if (adState.shouldShowAds()) {
            nativeAdExit.cache.releaseAll(adState)
        }
    }
    if (consentInfo.bannerAdSources.isNotEmpty()) {
        val openApp = adManager.openApp.get()
        val adState = openApp.adState
        if (adState.shouldShowAds()) {
            openApp.cache.releaseAll(adState)
        }
    }
    // One non-empty list triggers preloads of both the interstitial and the rewarded placement.
    if (consentInfo.nativeDetailsAdSources.isNotEmpty()) {
        adManager.interstitial.get().preload()
        adManager.rewarded.get().preload()
    }
    if (consentInfo.nativeBannerAdSources.isNotEmpty()) {
        adManager.nativeAdBanner.get().preload()
    }

    // A null bannerAdView is skipped.
    bannerAdView?.showAd(this.adManager.get())
    // The coroutine may resume after the activity has started finishing, so the fragment lookup is
    // skipped in that case.
    if (!isDestroyed && !isFinishing) {
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? MoreTabFragment)?.refreshMenuItems()
    }
}
