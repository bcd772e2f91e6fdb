package adview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quatera.lib.AdManager
import com.quatera.lib.AdViewContainer

/** A plain frame that hosts a native ad (the exit sheet's card). */
class NativeAdContainer(private val frame: FrameLayout) : AdViewContainer {
    override fun getAdContainer(): ViewGroup = frame

    override fun getViewContext(): Context = frame.context

    override fun setAdVisible(visible: Boolean) {
        frame.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setup(adManager: AdManager) {}
}
