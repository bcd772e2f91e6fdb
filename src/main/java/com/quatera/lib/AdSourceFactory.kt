/*
 * Adapts a provider written with Ad-suffixed factory methods to AdProvider: each base create call
 * forwards to its counterpart, and the provider name comes from getName.
 */
package com.quatera.lib

import android.content.Context
import app.errors.UnsupportedAdException

/** An AdProvider whose formats are named the other way (Unity). */
abstract class AdSourceFactory : AdProvider() {
    abstract fun createBannerAd(context: Context, config: AdSourceConfig): AdSource

    /**
     * Leader and rectangle banners have no AdProvider counterpart, so no code in this class or in
     * AdProvider calls them.
     */
    abstract fun createLeaderBannerAd(context: Context, config: AdSourceConfig): AdSource

    abstract fun createRectangleBannerAd(context: Context, config: AdSourceConfig): AdSource

    abstract fun createNativeAd(context: Context, config: AdSourceConfig): AdSource

    abstract fun createRewardedAd(context: Context, config: AdSourceConfig): AdSource

    abstract fun createInterstitialAd(context: Context, config: AdSourceConfig): AdSource

    abstract fun getName(): String

    /**
     * sourceId reads getProviderName, so getName decides which network lists AdProvider.load
     * matches this provider against.
     */
    override fun getProviderName() = getName()

    override fun createBanner(context: Context, config: AdSourceConfig) = createBannerAd(context, config)

    override fun createNative(context: Context, config: AdSourceConfig) = createNativeAd(context, config)

    override fun createRewarded(context: Context, config: AdSourceConfig) = createRewardedAd(context, config)

    override fun createInterstitial(context: Context, config: AdSourceConfig) = createInterstitialAd(context, config)

    /**
     * App-open always throws UnsupportedAdException(0); AdProvider.load catches it, logs a warning
     * and skips that placement.
     */
    override fun createAppOpen(context: Context, config: AdSourceConfig): AdSource = throw UnsupportedAdException(0)
}
