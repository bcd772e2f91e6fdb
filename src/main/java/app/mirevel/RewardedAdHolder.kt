package app.mirevel

import app.purchase.AdsEligibility
import app.task.AdSourceBuffer
import callback.MessageCallback
import com.quatera.lib.AdSource
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

/** The rewarded slot: its queue of sources, loaded one after another on demand. */
class RewardedAdHolder(val adState: AdsEligibility) {
    val source = AdSourceBuffer(16, false)

    fun preload() {
        if (adState.shouldShowAds()) {
            source.releaseAll(adState)
        }
    }

    /** Tries the sources in turn until one has an ad, then calls [callback] (also when none has). */
    fun load(callback: () -> Any?) {
        val sources = LinkedList(source.payload as ConcurrentLinkedQueue<AdSource>)
        source.preloadAndWait(sources, MessageCallback { callback() })
    }
}
