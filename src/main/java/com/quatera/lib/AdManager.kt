/*
 * Holds state shared by ad display code: a main-thread scope, a queue of actions waiting for
 * readiness, readiness listeners and lazily resolved ad controllers. showBanner checks
 * isEnabled(true), then shows the banner cache's first available source. The lateinit providers
 * must be assigned before any method that reads them runs.
 */
package com.quatera.lib

import app.mirevel.AdPreloader
import app.mirevel.AdShowController
import app.mirevel.ResumeAdController
import app.mirevel.RewardedAdHolder
import app.mirevel.ThrottledAdShower
import consent.ConsentInfo
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.purchase.AdsEligibility

abstract class AdManager {

    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Filled while the manager is not ready; flushPendingActions runs each action in insertion
     * order, then clears the list.
     */
    val pendingActions = ArrayList<() -> Unit>()
    /**
     * Each listener receives the flag passed to notifyReady; views add and remove their own
     * callbacks.
     */
    val readyListeners = ArrayList<(Boolean) -> Unit>()

    abstract val adSources: ArrayList<AdProvider>

    var ready = false
    var consentInfo = ConsentInfo(
        emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList()
    )

    lateinit var interstitial: Lazy<ThrottledAdShower>
    lateinit var rewarded: Lazy<RewardedAdHolder>
    lateinit var openApp: Lazy<ResumeAdController>
    lateinit var banner: Lazy<AdShowController>
    lateinit var nativeAd: Lazy<AdPreloader>
    lateinit var nativeAdExit: Lazy<AdPreloader>
    lateinit var nativeAdBanner: Lazy<AdPreloader>
    lateinit var adSettings: Lazy<AdsEligibility>

    /**
     * With true, both the ready flag and the eligibility check must hold; with false, only
     * eligibility counts.
     */
    fun isEnabled(requiresAdReady: Boolean): Boolean {
        if (requiresAdReady)
            return ready && adSettings.get().shouldShowAds()
        else
            return adSettings.get().shouldShowAds()
    }

    fun loadNativeAdExit() {
        val ad = nativeAdExit.get()
        // Preloads only when eligible and no cached source is ready, so repeated calls do not
        // start extra loads.
        if (ad.adState.shouldShowAds() && !ad.cache.hasReadySource()) {
            ad.preload()
        }
    }

    fun notifyReady(isReady: Boolean) {
        for (listener in readyListeners) {
            listener.invoke(isReady)
        }
    }

    fun showBanner(view: Any?, allowRefresh: Boolean) {
        if (this.isEnabled(true)) {
            val bannerCfg = banner.get()
            val eligibility = bannerCfg.adState
            if (eligibility.shouldShowAds()) {
                System.currentTimeMillis()
                try {
                    val bestSource = bannerCfg.cache.findFirstAvailable(eligibility)
                    bannerCfg.show(bestSource, view, allowRefresh)
                } catch (e: Throwable) {
                }
            }
        }
	}
}
