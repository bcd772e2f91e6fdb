/*
 * Wraps a Google Mobile Ads interstitial or rewarded ad as an AdSource. kind 0 selects the
 * interstitial format, and most methods treat any other value as rewarded. load starts an
 * asynchronous request using the stored context and the config's ad id, and isLoaded checks
 * whether ad holds an object of the matching type. showAd needs an Activity as its container.
 * destroy clears both ad and context, after which load does nothing and loadAndWait reports an
 * error.
 */
package ads.admob

import android.app.Activity
import android.content.Context
import app.ads.AdLoadCallback
import app.ads.RewardedAdLoadCallback
import app.dispatch.MultiDispatcher
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.HashMap

class AdmobAdapter(
    context: Context,
    private val config: AdSourceConfig,
    private val kind: Int,
) : AdSource() {
    /**
     * A null adId fails construction with a NullPointerException.
     */
    private val placementId = config.adId!!
    /**
     * The application context is kept rather than the one passed in, so no Activity is held; it
     * becomes null after destroy.
     */
    private var context: Context? = context.applicationContext
    /**
     * This class only ever assigns null to ad; isLoaded and showAd use it only when it is an
     * instance of the format that kind selects.
     */
    var ad: Any? = null
    override fun load() {
        when (kind) {
            KIND_INTERSTITIAL -> {
                val appContext = context
                if (appContext != null) {
                    val callback = AdLoadCallback(this, 2)
                    val request = AdRequest.Builder().build()
                    InterstitialAd.load(appContext, placementId, request, callback)
                }
            }

            else -> {
                val appContext = context
                if (appContext != null) {
                    val callback = RewardedAdLoadCallback(this, 2)
                    val request = AdRequest.Builder().build()
                    RewardedAd.load(appContext, placementId, request, callback)
                }
            }
        }
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return when (kind) {
            KIND_INTERSTITIAL -> ad as? InterstitialAd != null
            else -> ad as? RewardedAd != null
        }
    }

    override fun destroy() {
        when (kind) {
            KIND_INTERSTITIAL -> {
                ad = null
                context = null
            }

            else -> {
                ad = null
                context = null
            }
        }
    }

    override fun loadAndWait(callback: (String?) -> Unit) {
        when (kind) {
            KIND_REWARDED -> {
                // Only KIND_REWARDED loads here, and an ad that is already loaded answers at once
                // with null, meaning success.
                if (ad as? RewardedAd != null) {
                    callback.invoke(null)
                } else {
                    val appContext = context
                    if (appContext != null) {
                        // This val shadows the lambda parameter only after its declaration, so
                        // AdmobLoadCallback receives the caller's lambda and invokes it with null
                        // on success or with the error message on failure.
                        val callback = AdmobLoadCallback(this, callback)
                        val request = AdRequest.Builder().build()
                        RewardedAd.load(appContext, placementId, request, callback)
                    } else {
                        // Here callback is still the lambda, so after destroy the caller gets this
                        // message and no request is made.
                        callback.invoke("Context was destroyed")
                    }
                }
            }

            else -> super.loadAndWait(callback)
        }
    }

    override fun showAd(container: Any?, callback: AdCallback?, data: HashMap<String, Any>?) {
        when (kind) {
            KIND_INTERSTITIAL -> {
                // When ad is null or not an InterstitialAd, both calls are skipped and nothing is shown. The
                // callback is not used on this path.
                if (container is Activity) {
                    (ad as? InterstitialAd)?.fullScreenContentCallback = AdmobFullScreenListener(this, null)
                    (ad as? InterstitialAd)?.show(container)
                } else {
                    throw IllegalArgumentException("Admob Interestitial need an Activity as a container")
                }
            }

            else -> {
                // The rewarded path sends full-screen events to AdmobFullScreenListener with the
                // caller's callback and passes the MultiDispatcher to show as the reward listener;
                // if ad is not a RewardedAd, nothing is shown and callback is never invoked.
                if (container is Activity) {
                    (ad as? RewardedAd)?.let { ad ->
                        val onCallback = MultiDispatcher(callback, 23)
                        val onDismissListener =
                            AdmobFullScreenListener(this, callback)
                        ad.fullScreenContentCallback = onDismissListener
                        ad.show(container, onCallback)
                    }
                } else {
                    throw IllegalArgumentException("Admob reward ad requires a BannerAdDisplay container")
                }
            }
        }
    }

    companion object {
        private const val KIND_INTERSTITIAL = 0
        private const val KIND_REWARDED = 1
    }
}
