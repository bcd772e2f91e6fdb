package ads.admob

import L4.F0_2
import L4.G0_2
import L4.H
import L4.T0_2
import L4.U0
import L4.e1_2
import L4.i1_2
import L4.k_2
import L4.r_2
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.RemoteException
import android.view.View
import android.widget.ImageView
import app.ads.NativeAdLoadListener
import app.ads2.BannerContainer
import app.ads2.NativeAdViewHolder
import app.dispatch.MultiDispatcher
import app.gallery.DispatchLambda
import com.quatera.lib.AdCallback
import com.quatera.lib.AdManager
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdSourceType
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.internal.ads.Ba_2
import com.google.android.gms.internal.ads.g9_2
import java.util.HashMap
import java.util.LinkedList

/**
 * Keeps loaded native ads in pendingAds and hands out one per showAd call.
 */
class AdmobNativeAd(
    private val context: Context,
    private val config: AdSourceConfig,
    private val nativeAdHost: AdManager?,
) : AdSource() {
    private val adLoader: F4.d_2
    /**
     * This is a FIFO queue, so showAd's poll() takes the oldest ad first.
     */
    val pendingAds = LinkedList<NativeAd>()
    private var loading = false
    private var lastLoadTime = 0L

    init {
        val adId = config.adId!!
        val client = r_2.f.b
        val builder = k_2(client, context, adId, Ba_2()).d(context, false) as H
        val nativeAdListener = MultiDispatcher(this, 22)
        // A failed listener registration is logged and skipped, so construction still completes.
        try {
            builder.Q3(g9_2(nativeAdListener, 1))
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to add google native ad listener", e)
        }
        val adListener = NativeAdLoadListener(this, 2)
        try {
            builder.b1(e1_2(adListener))
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to set AdListener.", e)
        }
        // If building fails, a fallback loader is used, so adLoader is always assigned.
        adLoader = try {
            F4.d_2(context, builder.zze())
        } catch (e: RemoteException) {
            P4.i_2.g("Failed to build AdLoader.", e)
            F4.d_2(context, T0_2(U0()))
        }
    }

    override fun destroy() {
        loading = true
        val ads = pendingAds
        with(ads) {
            // Each pending ad is released through a() before the queue is cleared.
            for (i in this) {
                i.a()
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
        val isLoading = try {
            adLoader.b.a()
        } catch (e: RemoteException) {
            P4.i_2.j("Failed to check if ad is loading.", e)
            false
        }
        if (!isLoading) {
            // Keep at least 3 seconds between cache loads
            val availableSlot = config.maxCache - pendingAds.size
            // For example, with maxCache 3 and 1 pending ad, 2 ads are requested. With a full
            // cache, or within 3000 ms of the last request, nothing is requested.
            if (System.currentTimeMillis() - lastLoadTime >= 3000 && availableSlot > 0) {
                // The timestamp is set before the request, so a failed request still counts toward
                // the 3-second gap.
                lastLoadTime = System.currentTimeMillis()
                val request = G0_2(
                    E1.d_2(5).e as F0_2
                )
                try {
                    adLoader.b.c4(i1_2.a(adLoader.a, request), availableSlot)
                } catch (e: RemoteException) {
                    P4.i_2.g("Failed to load ads.", e)
                }
            }
        }
    }

    override fun showAd(container: Any, callback: AdCallback?, data: HashMap<*, *>?) {
        if (container is BannerContainer) {
            if (nativeAdHost != null) {
                container.adSource = nativeAdHost
                container.visibilityListener =
                    DispatchLambda(container, 15)
                // When readyListeners is null, no listener is registered. Otherwise the
                // container's listener is added unless the list already contains it.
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
                    // Any failure while clearing is ignored, so the holder is still attached
                    // below.
                    containerView.removeAllViews()
                } catch (_: Throwable) {

                }
                // Holders are cached per layout id in the container's viewCache, so each layout is
                // inflated once per container and then reused.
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

            // The ad is taken before the refill check, so emptying the queue here triggers a new
            // load. The NativeExit type never refills from this call.
            val ad = pendingAds.poll()
            if (pendingAds.isEmpty() && config.type != AdSourceType.NativeExit) {
                load()
            }
            if (ad == null) {
                // With no ad, the container is hidden, but the holder's root stays attached.
                container.setContainerVisible(false)
                return
            }
            val view = callbackHolder!!.adView as NativeAdView
            if (callbackHolder!!.mediaView != null) {
                view.mediaView = callbackHolder!!.mediaView as MediaView
            }
            callbackHolder!!.headlineView?.also { d ->
                d.text = ad.e()
                view.headlineView = d
            }
            callbackHolder!!.bodyView?.also { e ->
                e.text = ad.c()
                view.bodyView = e
            }
            callbackHolder!!.iconView?.also { c ->
                if (ad.f() != null) {
                    c.visibility = View.VISIBLE
                    ad.f()?.also {
                        (it.E as? Drawable)?.also { drawable ->
                            (c as? ImageView)?.setImageDrawable(drawable)
                        }
                    }
                    view.iconView = c
                } else {
                    c.visibility = View.GONE
                }
            }
            callbackHolder!!.actionView?.also { action ->
                action.text = ad.d()
                view.callToActionView = action
            }
            callbackHolder!!.adChoicesView?.also { adChoices ->
                view.adChoicesView = adChoices as AdChoicesView
            }
            callbackHolder!!.ratingView?.also { rating ->
                // String resource ids for the rating formats
                rating.text = if (ad.g() != null && ad.i() != null) {
                    context.getString(2131952368, ad.g(), ad.i())
                } else if (ad.g() != null) {
                    ad.g()
                } else if (ad.i() != null) {
                    context.getString(2131952372, ad.i())
                } else {
                    ad.b()
                }
                view.starRatingView = rating
            }
            view.setNativeAd(ad)
            val listener = androidx.appcompat.view.menu.f_2(4)
            // The listener keeps a reference to the ad and receives attach and detach events from
            // containerView.
            listener.e = ad
            containerView.addOnAttachStateChangeListener(listener)
            container.setContainerVisible(true)
        } else {
            throw IllegalArgumentException("Native ad requires a NativeAdDisplay container")
        }
    }
}
