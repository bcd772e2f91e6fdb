package ads.admob

import android.app.Activity
import android.content.Context
import app.ads.InterstitialLoadListener
import app.ads.InterstitialShowListener
import app.ads.RewardedAdLoadCallback
import app.dispatch.MultiDispatcher
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.code.app.view.download.CallbackAction
import com.google.android.gms.internal.ads.Fc
import com.google.android.gms.internal.ads.X9
import java.util.HashMap

/**
 * Serves one full-screen ad kind: kind 0 takes the interstitial paths, and every other value takes
 * the rewarded paths in load, isLoaded and showAd.
 */
class AdmobAdapter(
    context: Context,
    private val config: AdSourceConfig,
    private val kind: Int,
) : AdSource() {
    /**
     * Construction fails when the config has no ad id, so placementId needs no later null checks.
     */
    private val placementId = config.adId!!
    /**
     * Only the application context is kept. After destroy() clears it, load() and loadAndWait()
     * can no longer start a request.
     */
    private var context: Context? = context.applicationContext
    var ad: Any? = null
    override fun load() {
        when (kind) {
            KIND_INTERSTITIAL -> {
                val appContext = context
                if (appContext != null) {
                    val callback = InterstitialLoadListener(this, 2)
                    val request = F4.e_2(E1.d_2(5))
                    Q4.a_2.a(appContext, placementId, request, callback)
                }
            }

            else -> {
                val appContext = context
                if (appContext != null) {
                    val callback = RewardedAdLoadCallback(this, 2)
                    val request = F4.e_2(E1.d_2(5))
                    Fc.a(appContext, placementId, request, callback)
                }
            }
        }
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return when (kind) {
            // This is true only when ad holds the type matching kind. A value of the other type
            // counts as not loaded.
            KIND_INTERSTITIAL -> ad as? X9 != null
            else -> ad as? Fc != null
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

    override fun loadAndWait(callback: CallbackAction) {
        when (kind) {
            // Only kind 1 is handled here. Every other kind falls back to the base implementation.
            KIND_REWARDED -> {
                // The callback gets null when an ad is already present or loading succeeds, and a
                // message otherwise.
                if (ad as? Fc != null) {
                    callback.invoke(null)
                } else {
                    val appContext = context
                    if (appContext != null) {
                        val callback = AdmobLoadCallback(this, callback)
                        val request = F4.e_2(E1.d_2(5))
                        Fc.a(appContext, placementId, request, callback)
                    } else {
                        callback.invoke("Context was destroyed")
                    }
                }
            }

            else -> super.loadAndWait(callback)
        }
    }

    override fun showAd(container: Any, callback: AdCallback?, data: HashMap<*, *>?) {
        when (kind) {
            KIND_INTERSTITIAL -> {
                // When ad is null or not an X9, both calls are skipped and nothing is shown. The
                // callback is not used on this path.
                if (container is Activity) {
                    (ad as? X9)?.b(InterstitialShowListener(this, 5))
                    (ad as? X9)?.c(container)
                } else {
                    throw IllegalArgumentException("Admob Interestitial need an Activity as a container")
                }
            }

            else -> {
                if (container is Activity) {
                    (ad as? Fc)?.let { ad ->
                        val onCallback = MultiDispatcher(callback, 23)
                        val onDismissListener =
                            AdmobFullScreenListener(callback, this)
                        // The listener is assigned before b() is called, so it is in place for
                        // everything raised during the show.
                        ad.c.c = onDismissListener
                        ad.b(container, onCallback)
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
