/*
 * Creates a Unity banner each time showAd is called and puts it straight into the host container.
 * The banner is wired to two helpers before it loads. BannerListener reports the load result to
 * the caller. BannerDetachListener destroys the banner once its view leaves the window. load,
 * isLoaded and destroy do no work, because the banner's lifetime follows its view.
 */
package app.adnetwork.unity

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import com.quatera.lib.AdCallback
import com.quatera.lib.AdSource
import com.quatera.lib.AdSourceConfig
import com.quatera.lib.AdViewContainer
import com.quatera.lib.DefaultBannerAdDisplayView
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class UnityBannerAd(context: Context, private val config: AdSourceConfig) : AdSource() {
    init {
        context.applicationContext
    }

    override fun load() {
    }

    override fun getConfig(): AdSourceConfig {
        return config
    }

    override fun isLoaded(): Boolean {
        return true
    }

    override fun destroy() {
    }

    override fun showAd(container: Any?, callback: AdCallback?, extra: HashMap<String, Any>?) {
        // Any container that is not an AdViewContainer is rejected before any SDK call.
        if (container !is AdViewContainer)
            throw IllegalArgumentException("Banner ad requires a BannerAdDisplay container")

        (container.getViewContext() as? Activity)?.run {
            // MREC size is used only when "use_mrec" is the Boolean true. For example, the string
            // "true" still gives the dynamic size taken from the activity. MREC gives a 320 by 250
            // banner.
            val isMrec = extra?.get("use_mrec") == true
            val height = if (isMrec) 250 else 50
            val adSize = if (isMrec)
                UnityBannerSize(320, height)
            else
                UnityBannerSize.getDynamicSize(this)
            val bannerView = BannerView(this,
                    config.adId!!,
                    adSize)
            val onDetachedFromWindowListener = BannerDetachListener()
            onDetachedFromWindowListener.bannerView = bannerView
            // The detach listener must be registered before the view is attached, otherwise the
            // banner would never be destroyed.
            bannerView.addOnAttachStateChangeListener(onDetachedFromWindowListener)
            val bannerListener = BannerListener()
            bannerListener.bannerView = bannerView
            bannerListener.displayContainer = container
            bannerListener.loadCallback = callback
            bannerView.setListener(bannerListener)
            // The view is added to the container right after load starts. BannerListener therefore
            // adds it again on success only if it still has no parent.
            bannerView.load()
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER_HORIZONTAL
            (container as DefaultBannerAdDisplayView).setAdView(bannerView, params)
        }?:run {
            // If the container's view context is not an Activity, no banner is made and the
            // callback gets (-1, 1).
            callback?.onResult(-1, 1)
        }
    }
}
