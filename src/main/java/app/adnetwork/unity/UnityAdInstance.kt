/*
 * Wraps one Unity placement as an AdSource, as an interstitial or a rewarded ad depending on mode.
 * The loaded flag is what isLoaded reports. showAd clears it before it shows an interstitial, so
 * one loaded ad is never shown twice. Loading and showing go through the listener classes, which
 * get this instance.
 */
package app.adnetwork.unity

import android.app.Activity
import android.content.Context
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.unity3d.ads.UnityAds

class UnityAdInstance(context: Context, private val config: AdSourceConfig, val mode: Int) : AdSource() {
    var context: Context? = context.applicationContext
    var loaded = false

    override fun load() {
        when (mode) {
            // Both modes start the same load with a UnityLoadListener.
            INTERSTITIAL -> UnityAds.load(config.adId, UnityLoadListener(this))
            else -> UnityAds.load(config.adId, UnityLoadListener(this))
        }
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun destroy() {
        context = null
    }

    /**
     * For a rewarded ad that is already loaded, the callback runs at once with null. Otherwise
     * LoadAndWaitListener waits for the load to finish. Interstitials use the superclass
     * behaviour.
     */
    override fun loadAndWait(callback: (String?) -> Unit) {
        when (mode) {
            REWARDED -> {
                if (loaded) {
                    callback.invoke(null)
                } else {
                    UnityAds.load(config.adId, LoadAndWaitListener(this, callback))
                }
            }
            else -> super.loadAndWait(callback)
        }
    }

    override fun showAd(container: Any?, callback: AdCallback?, extra: HashMap<String, Any>?) {
        when (mode) {
            INTERSTITIAL -> {
                if (container is Activity) {
                    // An interstitial that has not loaded yet is not shown: the call only starts a
                    // load, so a later showAd call is needed.
                    if (loaded) {
                        loaded = false
                        UnityAds.show(container, config.adId, ShowListener(this))
                    } else {
                        // Start loading
                        load()
                    }
                } else {
                    throw IllegalArgumentException("UnityAds reward ad requires a Activity container")
                }
            }
            else -> {
                // The rewarded path shows the ad without checking loaded, and it passes the
                // caller's callback to ShowCallbackListener.
                if (container is Activity) {
                    UnityAds.show(container, config.adId, ShowCallbackListener(callback, this))
                } else {
                    throw IllegalArgumentException("UnityAds reward ad requires a Activity container")
                }
            }
        }
    }

    companion object {
        /**
         * The provider passes the literal 1 for rewarded ads, which equals REWARDED.
         */
        const val INTERSTITIAL = 0
        const val REWARDED = 1
    }
}
