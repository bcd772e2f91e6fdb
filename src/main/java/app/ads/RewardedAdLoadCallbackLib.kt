/*
 * Routes a load result for a rewarded slot (kind 0) or a rewarded-interstitial slot (kind 1). On
 * failure, the slot listener gets error.b and the error text. On success, the ad, cast to Fc,
 * receives the slot's options, is stored in state.ad, and the optional callback is notified. Other
 * kinds do nothing, and the class is open for subclasses.
 */
package app.ads

import ads.admob.AdmobAdapter
import com.google.android.gms.internal.ads.Fc
import logging.AdLogger
import slots.RewardedInterstitialSlot

open class RewardedAdLoadCallback(@JvmField val target: Any?, @JvmField val kind: Int) : H4.a_2() {
    override fun c(error: F4.j) {
        when (kind) {
            0 -> (target as RewardedSlot).listener.onAdFailedToLoad(error.b, error.toString())
            1 -> (target as RewardedInterstitialSlot).listener.onAdFailedToLoad(error.b, error.toString())
        }
    }

    override fun f(ad: Any) {
        when (kind) {
            0 -> {
                val fc = ad as Fc
                val slot = target as RewardedSlot
                slot.listener.onAdLoaded()
                val serverSideVerificationOptions = slot.options
                // The options are copied onto the ad before it is stored and announced. A callback
                // that reads state.ad therefore finds them already set.
                fc.c.c = serverSideVerificationOptions
                slot.state.ad = fc
                slot.callback?.onAdLoaded()
            }
            1 -> {
                val fc = ad as Fc
                val slot = target as RewardedInterstitialSlot
                slot.listener.onAdLoaded()
                val serverSideVerificationOptions = slot.options
                fc.c.c = serverSideVerificationOptions
                slot.state.ad = fc
                slot.callback?.onAdLoaded()
            }
        }
    }
}
