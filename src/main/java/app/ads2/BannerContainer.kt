package app.ads2

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.f_2
import app.gallery.DispatchLambda
import com.quatera.lib.AdManager

/**
 * Đối tượng dùng để show, hide ads banner.
 */
class BannerContainer(private val containerView: ViewGroup) {

    /**
     * Inflates with the application context, so views are not bound to an activity theme.
     */
    private val inflater = LayoutInflater.from(containerView.context.applicationContext)
    private val viewCache = SparseArray<Any>()
    private var adSource: AdManager? = null
    private var callbackHolder: BannerCallback? = null
    private var visibilityListener: DispatchLambda? = null
    private var isAttached: Boolean = false

    fun setContainerVisible(visible: Boolean) {
        val it = if (visible) View.VISIBLE else View.GONE
        // Visibility is only assigned when it actually changes.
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
        containerView.addOnAttachStateChangeListener(f_2(this, 5))
    }

}
