package com.quatera.lib

import android.app.Activity
import android.content.Context
import android.util.Log
import app.errors.UnsupportedAdException
import app.task.AdSourceBuffer
import com.code.app.view.main.MainActivity
import consent.ConsentInfo

/**
 * One ad network: it makes the sources of each format and fills the manager's slot queues with
 * them.
 */
abstract class AdProvider {
    var adManager: AdManager? = null
    var initialized = false

    val sourceId: String
        get() = getProviderName()

    abstract fun getProviderName(): String

    abstract fun createBanner(context: Context, config: AdSourceConfig): AdSource

    abstract fun createNative(context: Context, config: AdSourceConfig): AdSource

    abstract fun createRewarded(context: Context, config: AdSourceConfig): AdSource

    open fun createRewardedInterstitial(context: Context, config: AdSourceConfig): AdSource =
        throw UnsupportedAdException(0)

    abstract fun createInterstitial(context: Context, config: AdSourceConfig): AdSource

    abstract fun createAppOpen(context: Context, config: AdSourceConfig): AdSource

    abstract fun initialize(context: Context, params: HashMap<String, Any?>)

    open fun onActivityDestroy(activity: MainActivity) {
    }

    fun init(activity: Activity, params: Map<*, *>) {
        initialize(activity, HashMap(params.entries.associate { it.key.toString() to it.value }))
    }

    /**
     * For every placement whose network list names this provider, makes a source from the ad
     * parameters and queues it in the placement's slot, ordered as the list orders the networks.
     * A placement whose source cannot be made (no ad id, unsupported format) is skipped.
     */
    fun load(activity: Activity, consentInfo: ConsentInfo, params: Map<*, *>, adManager: AdManager) {
        val ids = HashMap(params.entries.associate { it.key.toString() to it.value.toString() })
        fun add(networks: List<String>, type: AdSourceType, queue: AdSourceBuffer, create: (Context, AdSourceConfig) -> AdSource) {
            if (sourceId !in networks) return
            try {
                val config = AdSourceConfig(activity, ids, sourceId, type)
                if (config.adId == null) return
                queue.addSource(create(activity, config))
                queue.reorderSources(networks)
            } catch (e: Throwable) {
                Log.w("AdProvider", "No $sourceId ${type.name} source: $e")
            }
        }
        add(consentInfo.bannerAdSources, AdSourceType.Banner, adManager.banner.get().cache, ::createBanner)
        add(consentInfo.fullscreenAdSources, AdSourceType.Interstitial, adManager.interstitial.get().cache, ::createInterstitial)
        add(consentInfo.nativeDetailsAdSources, AdSourceType.Native, adManager.nativeAd.get().cache, ::createNative)
        add(consentInfo.nativeDetailsAdSources, AdSourceType.NativeExit, adManager.nativeAdExit.get().cache, ::createNative)
        add(consentInfo.nativeBannerAdSources, AdSourceType.NativeBanner, adManager.nativeAdBanner.get().cache, ::createNative)
        add(consentInfo.rewardedAdSources, AdSourceType.Rewarded, adManager.rewarded.get().source, ::createRewarded)
        add(consentInfo.appOpenAdSources, AdSourceType.AppOpen, adManager.openApp.get().cache, ::createAppOpen)
    }

    fun release(activity: MainActivity) {
        onActivityDestroy(activity)
    }
}
