/*
 * Turns an AppConfig into per-placement lists of ad source ids, stores them on the ad manager as a
 * ConsentInfo, and initializes and loads every ad source named in the enabled list. All work after
 * the lists are built is gated on the ad settings allowing ads. refreshAdViews calls this on the
 * IO dispatcher and then reads the consentInfo stored here.
 */
package com.code.app.view.main

import com.code.domain.app.model.AppConfig
import consent.ConsentInfo as ListItemFileInfoBinding
import kotlinx.coroutines.launch
import app.purchase.AppAssetsProvider
import com.quatera.lib.flushPendingActions

suspend fun MainActivity.loadAdConfig(config: AppConfig) {
    // build the ad source lists from the config
    val defaults = AppConfig()
    val adManager = this.adManager.get()
    val openAppAds = resolveAdSources(config.enabledAdSources ?: defaults.enabledAdSources)
    val bannerAds = resolveAdSources(config.bannerAdSources ?: defaults.bannerAdSources)
    val interAds = resolveAdSources(config.fullscreenAdSources ?: defaults.fullscreenAdSources)
    val nativeAds = resolveAdSources(config.nativeDetailsAdSources ?: defaults.nativeDetailsAdSources)
    val nativeAdsLanguageScreen = resolveAdSources(config.nativeBannerAdSources ?: defaults.nativeBannerAdSources)
    val rewardedAds = resolveAdSources(config.rewardedAdSources ?: defaults.rewardedAdSources)
    val appOpenAds = resolveAdSources(config.appOpenAdSources ?: defaults.appOpenAdSources)

    val consentInfo = ListItemFileInfoBinding(
        openAppAds,
        bannerAds,
        interAds,
        nativeAds,
        nativeAdsLanguageScreen,
        rewardedAds,
        appOpenAds
    )

    // When ads are not allowed, consentInfo is not replaced and ready is not set, so callers keep
    // whatever the ad manager held before.
    if (adManager.adSettings.get().shouldShowAds()) {
        adManager.consentInfo = consentInfo

        // Only sources whose id appears in the enabled list are touched; a source with any other
        // id is neither given the manager nor loaded.
        adManager.adSources
            .filter { it.sourceId in openAppAds }
            .forEach { adSource ->
                val adSettings = adManager.adSettings.get()
                val appAssets = (adManager as AppAssetsProvider).appAssets.getAll()
                adSource.adManager = adManager
                try {
                    // Settings are read again for each source, so if shouldShowAds turns false
                    // partway through, the remaining sources are skipped.
                    if (adSettings.shouldShowAds() && adSource.sourceId in openAppAds) {
                        // a failing ad source must not stop the others
                        try {
                            if (!adSource.initialized) adSource.init(this@loadAdConfig, appAssets)
                            adSource.load(this@loadAdConfig, consentInfo, appAssets, adManager)
                        } catch (e: Throwable) {
                        }
                        // This runs after the inner catch, so a source counts as initialized even
                        // when init or load threw, and later passes skip init for it.
                        adSource.initialized = true
                    }
                } catch (e: Throwable) {
                }
            }

        // ready is set only after every matching source has been tried; flushPendingActions then
        // runs in the ad manager's own scope, so this function returns without waiting for it.
        adManager.ready = true
        adManager.scope.launch {
            adManager.flushPendingActions()
        }
    }
}

/** The ad networks a config list names, as the ad manager takes them. */
private fun resolveAdSources(sources: List<String>): ArrayList<String> = ArrayList(sources)
