/*
 * Loads Google Mobile Ads native ads into pendingAds and binds one of them into a BannerContainer
 * on each showAd call. The AdLoader built at construction hands loaded ads to a MultiDispatcher
 * over this source and reports load events to NativeAdLoadListener. load requests enough ads to
 * reach config.maxCache, at most once every three seconds. showAd reuses view holders cached per
 * layout, takes the head of the queue, refills the queue when it empties, and destroys each shown
 * ad when its view detaches.
 */
package ads.admob

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.ads.NativeAdLoadListener
import app.ads2.BannerContainer
import app.ads2.NativeAdViewHolder
import app.ads2.ReleaseOnDetach
import app.dispatch.MultiDispatcher
import com.quatera.lib.AdCallback
import com.quatera.lib.AdManager
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdSourceType
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.HashMap
import java.util.LinkedList

class AdmobNativeAd(
    private val context: Context,
    private val config: AdSourceConfig,
    private val nativeAdHost: AdManager?,
) : AdSource() {
    private val adLoader: AdLoader
    /**
     * showAd takes ads from the head of this queue with poll, and isLoaded is true while the queue
     * holds any.
     */
    val pendingAds = LinkedList<NativeAd>()
    var destroyed = false
    /**
     * Wall-clock time in ms of the last loadAds call, used to space out requests.
     */
    private var lastLoadTime = 0L

    init {
        val adId = config.adId!!
        adLoader = AdLoader.Builder(context, adId)
            .forNativeAd(MultiDispatcher(this, 22))
            .withAdListener(NativeAdLoadListener(this))
            .build()
    }

    override fun destroy() {
        destroyed = true
        val ads = pendingAds
        with(ads) {
            for (i in this) {
                // Every queued ad is destroyed before the queue is cleared.
                i.destroy()
            }
            ads.clear()
        }
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return pendingAds.isNotEmpty()
    }

    override fun load() {
        val isLoading = adLoader.isLoading
        if (!isLoading) {
            // Keep at least 3 seconds between cache loads
            val availableSlot = config.maxCache - pendingAds.size
            // Example: maxCache 5 with 2 ads queued gives availableSlot 3, so loadAds asks for 3
            // ads if at least 3000 ms have passed since lastLoadTime; a queue at or above maxCache
            // gives zero or less and skips the request.
            if (System.currentTimeMillis() - lastLoadTime >= 3000 && availableSlot > 0) {
                lastLoadTime = System.currentTimeMillis()
                adLoader.loadAds(AdRequest.Builder().build(), availableSlot)
            }
        }
    }

    override fun showAd(container: Any?, callback: AdCallback?, data: HashMap<String, Any>?) {
        if (container is BannerContainer) {
            if (nativeAdHost != null) {
                // When a manager is present, the container takes it as its adSource, and its new
                // visibilityListener is added to readyListeners unless the list already contains
                // that same object.
                container.adSource = nativeAdHost
                // Hides the container when the manager reports that ads are off.
                container.visibilityListener = { ready -> if (!ready) container.setContainerVisible(false) }
                nativeAdHost.readyListeners?.also { list ->
                    if (!list.contains(container.visibilityListener)) {
                        list.add(container.visibilityListener!!)
                    }
                }
            }
            val containerView = container.containerView
            val isAttachToContainer = container.isAttached
            // Layout resource ids, chosen by the ad type
            val layout = when (config.type.ordinal) {
                2 -> 2131558512
                4 -> 2131558511
                else -> if (isAttachToContainer) {
                    2131558514
                } else {
                    2131558513
                }
            }
            var callbackHolder: NativeAdViewHolder? = null
            with(container.viewCache) {
                try {
                    containerView.removeAllViews()
                } catch (_: Throwable) {

                }
                // viewCache is keyed by layout id, so a holder inflated once is reused on later
                // shows; inflate passes false for attachToRoot because addView below attaches the
                // root.
                callbackHolder = get(layout) as? NativeAdViewHolder
                if (callbackHolder == null) {
                    val view = container.inflater.inflate(layout, containerView, false)
                    view.tag = layout
                    callbackHolder = NativeAdViewHolder(view)
                    put(layout, callbackHolder)
                }
            }
            containerView.addView(callbackHolder!!.root)
            container.callbackHolder = callbackHolder

            // The refill runs before the null check, so a show with an empty queue still starts a
            // load, except for NativeExit sources.
            val ad = pendingAds.poll()
            if (pendingAds.isEmpty() && config.type != AdSourceType.NativeExit) {
                load()
            }
            if (ad == null) {
                container.setContainerVisible(false)
                return
            }
            val view = callbackHolder!!.adView as NativeAdView
            // Each optional view is bound only if the layout provides it, and it is then assigned
            // to its slot on the NativeAdView.
            if (callbackHolder!!.mediaView != null) {
                view.mediaView = callbackHolder!!.mediaView as MediaView
            }
            callbackHolder!!.headlineView?.also { d ->
                d.text = ad.headline
                view.headlineView = d
            }
            callbackHolder!!.bodyView?.also { e ->
                e.text = ad.body
                view.bodyView = e
            }
            callbackHolder!!.iconView?.also { c ->
                if (ad.icon != null) {
                    c.visibility = View.VISIBLE
                    ad.icon?.also {
                        it.drawable?.also { drawable ->
                            (c as? ImageView)?.setImageDrawable(drawable)
                        }
                    }
                    view.iconView = c
                } else {
                    c.visibility = View.GONE
                }
            }
            callbackHolder!!.actionView?.also { action ->
                action.text = ad.callToAction
                view.callToActionView = action
            }
            callbackHolder!!.adChoicesView?.also { adChoices ->
                view.adChoicesView = adChoices as AdChoicesView
            }
            callbackHolder!!.ratingView?.also { rating ->
                // String resource ids for the rating formats
                rating.text = if (ad.store != null && ad.price != null) {
                    context.getString(2131952368, ad.store, ad.price)
                } else if (ad.store != null) {
                    ad.store
                } else if (ad.price != null) {
                    context.getString(2131952372, ad.price)
                } else {
                    ad.advertiser
                }
                view.starRatingView = rating
            }
            view.setNativeAd(ad)
            // The ad is destroyed when containerView leaves the window.
            containerView.addOnAttachStateChangeListener(ReleaseOnDetach { ad.destroy() })
            container.setContainerVisible(true)
        } else {
            throw IllegalArgumentException("Native ad requires a NativeAdDisplay container")
        }
    }
}
