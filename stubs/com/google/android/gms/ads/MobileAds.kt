// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// Only the members the app calls. There is no ad server: every load fails with "no fill" at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

object MobileAds {
    var requestConfiguration: RequestConfiguration? = null
        private set

    /**
     * Does nothing in this stub, whereas the SDK starts its initialization here.
     */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var ids: List<String> = emptyList()
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ArrayList(ids) }
        fun build() = RequestConfiguration(ids)
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    var isAdaptive = false

    companion object {
        @JvmField val INVALID = AdSize(0, 0)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "{Code: $code, Message: $message, Domain: $domain}"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        const val ERROR_CODE_NO_FILL = 3

        /** What every load answers here: no ad server, no ad. */
        @JvmStatic
        fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdClicked() {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: com.google.android.gms.ads.rewarded.RewardItem)
}

class AdView(context: Context) : FrameLayout(context) {
    private var size: AdSize? = null
    private var unitId: String? = null
    private var listener: AdListener? = null

    fun setAdSize(adSize: AdSize) { size = adSize }
    fun getAdSize() = size
    fun setAdUnitId(adUnitId: String) { unitId = adUnitId }
    fun getAdUnitId() = unitId
    fun setAdListener(adListener: AdListener) { listener = adListener }
    fun getAdListener() = listener

    /**
     * The failure reaches the listener inside this call, before loadAd returns; the SDK reports
     * load results later, on the main thread.
     */
    fun loadAd(request: AdRequest) {
        listener?.onAdFailedToLoad(LoadAdError.noFill())
    }

    fun destroy() {
        listener = null
    }
}

class AdLoader private constructor(private val adListener: AdListener?) {
    /**
     * Always false here, as every load ends inside loadAds.
     */
    val isLoading: Boolean get() = false

    fun loadAds(request: AdRequest, maxNumberOfAds: Int) {
        adListener?.onAdFailedToLoad(LoadAdError.noFill())
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null
        /**
         * The listener is dropped, so no native ad is ever delivered.
         */
        fun forNativeAd(listener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = this
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(adListener)
    }
}
