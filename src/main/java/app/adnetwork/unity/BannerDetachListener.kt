/*
 * When the banner view leaves the window, this destroys the Unity banner and detaches its
 * listener, unregisters itself, and empties the parent ViewGroup; it ignores attach events.
 */
package app.adnetwork.unity

import android.view.View
import android.view.ViewGroup
import com.unity3d.services.banners.BannerView

class BannerDetachListener : View.OnAttachStateChangeListener {
    var bannerView: BannerView? = null

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(adView: View) {
        bannerView?.run {
            setListener(null)
            destroy()
        }
        bannerView = null
        adView.removeOnAttachStateChangeListener(this)
        val parent = adView.parent
        if (parent is ViewGroup) {
            parent.removeAllViews()
        }
    }
}
