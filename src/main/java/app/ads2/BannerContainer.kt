/*
 * Wraps a ViewGroup that hosts a banner and toggles its visibility. On each visibility change, and
 * when the view detaches, it removes any visibilityListener it registered from the AdManager's
 * readyListeners.
 */
package app.ads2

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatera.lib.AdManager

/**
 * Đối tượng dùng để show, hide ads banner.
 */
class BannerContainer(val containerView: ViewGroup) {

    val inflater: LayoutInflater = LayoutInflater.from(containerView.context.applicationContext)
    val viewCache = SparseArray<Any>()
    var adSource: AdManager? = null
    var callbackHolder: NativeAdViewHolder? = null
    var visibilityListener: ((Boolean) -> Unit)? = null
    var isAttached: Boolean = false

    /**
     * Maps true to VISIBLE and false to GONE, writing the view only when the value differs. Every
     * call then unregisters and clears visibilityListener, so the listener is gone after the first
     * call whatever the argument.
     */
    fun setContainerVisible(visible: Boolean) {
        val it = if (visible) View.VISIBLE else View.GONE
        if (it != containerView.visibility) {
            containerView.visibility = it
        }
        // 注销这个监听
        visibilityListener?.also {
            adSource?.run {
                readyListeners.remove(it)
            }
        }
        visibilityListener = null
    }

    init {
        // On detach the container stops listening to the manager.
        containerView.addOnAttachStateChangeListener(ReleaseOnDetach {
            visibilityListener?.let { adSource?.readyListeners?.remove(it) }
        })
    }

}
