/*
 * Factory that registers Unity as the ad network named "unity". It builds banners as
 * UnityBannerAd, and interstitial and rewarded ads as UnityAdInstance. Leader, rectangle and
 * native formats throw UnsupportedAdException(0). initialize must run before any load so that the
 * SDK knows its game id.
 */
package app.adnetwork.unity

import android.content.Context
import app.errors.UnsupportedAdException
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdSourceFactory
import com.unity3d.ads.UnityAds

class UnityAdProvider: AdSourceFactory() {
    override fun createBannerAd(context: Context, config: AdSourceConfig): AdSource {
        return UnityBannerAd(context, config)
    }

    override fun createLeaderBannerAd(context: Context, config: AdSourceConfig): AdSource {
        throw UnsupportedAdException(0)
    }

    override fun createRectangleBannerAd(context: Context, config: AdSourceConfig): AdSource {
        throw UnsupportedAdException(0)
    }

    override fun createNativeAd(context: Context, config: AdSourceConfig): AdSource {
        throw UnsupportedAdException(0)
    }

    override fun createRewardedAd(context: Context, config: AdSourceConfig): AdSource {
        // The literal 1 here matches UnityAdInstance.REWARDED.
        return UnityAdInstance(context, config, 1)
    }

    override fun createInterstitialAd(context: Context, config: AdSourceConfig): AdSource {
        return UnityAdInstance(context, config, UnityAdInstance.INTERSTITIAL)
    }

    override fun getName(): String {
        return "unity"
    }

    override fun initialize(context: Context, settings: HashMap<String, Any?>) {
        // If the key is missing, the game id is null. A value that is not a String throws
        // ClassCastException. The SDK is then started with test mode off.
        val gameId = settings["unity_app_id"] as String?
        UnityAds.initialize(context.applicationContext, gameId, false, UnityInitListener())
    }
}
