package appopen

import android.view.View
import android.view.ViewTreeObserver
import app.mirevel.ResumeAdController
import java.util.concurrent.atomic.AtomicReference

/**
 * Waits for the current activity's window to gain focus, then tries the resume ad once and
 * removes itself ([self] holds this listener).
 */
class WindowFocusListener(
    private val controller: ResumeAdController,
    private val self: AtomicReference<WindowFocusListener>,
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) return
        controller.activity?.findViewById<View>(android.R.id.content)?.viewTreeObserver
            ?.removeOnWindowFocusChangeListener(self.get())
        controller.showResumeAd()
    }
}
