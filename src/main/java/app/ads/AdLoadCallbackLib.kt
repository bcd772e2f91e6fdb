/*
 * Routes an ad-load result to its slot, chosen by kind: 0 is an InterstitialSlot and 1 is an
 * AppOpenSlot. On failure, the slot's listener gets error.b and the error's text. On success, the
 * listener is told, the ad is given the slot's adapter, the ad is stored in state.ad, and the
 * optional callback is notified. Any other kind is ignored in both methods.
 */
package app.ads

import ads.admob.AdmobAdapter
import com.google.android.gms.internal.ads.X9
import logging.AdLogger
import slots.AppOpenSlot

class AdLoadCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : H4.a_2() {
    override fun c(error: F4.j) {
        when (kind) {
            0 -> (target as InterstitialSlot).listener.onAdFailedToLoad(error.b, error.toString())
            1 -> (target as AppOpenSlot).listener.onAdFailedToLoad(error.b, error.toString())
        }
    }

    override fun f(ad: Any) {
        when (kind) {
            0 -> {
                val loadedAd = ad as Q4.a_2
                val slot = target as InterstitialSlot
                slot.listener.onAdLoaded()
                // The adapter is handed to the ad before the ad is stored and before the callback
                // fires. Anyone reacting to onAdLoaded therefore reads an ad that already has it.
                loadedAd.b(slot.adapter)
                slot.state.ad = loadedAd
                slot.callback?.onAdLoaded()
            }
            1 -> {
                val loadedAd = ad as Q4.a_2
                val slot = target as AppOpenSlot
                slot.listener.onAdLoaded()
                loadedAd.b(slot.adapter)
                slot.state.ad = loadedAd
                slot.callback?.onAdLoaded()
            }
        }
    }
}
