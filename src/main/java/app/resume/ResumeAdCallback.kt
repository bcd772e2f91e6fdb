package app.resume

import app.mirevel.ResumeAdController
import com.quatera.lib.AdCallback

/** Records whether the last resume ad was shown. */
class ResumeAdCallback(private val controller: ResumeAdController) : AdCallback {
    override fun onEvent(type: Int, value: Int) {
        controller.resumeHandled = type == 0
    }
}
