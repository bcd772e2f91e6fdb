package app.ads2

import android.view.View

/** Runs [release] once, when the view it watches leaves the window. */
class ReleaseOnDetach(private val release: () -> Unit) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
        release()
    }
}
