package viewer

import app.runner.MediaViewerController

/** The list's clipboard check 900 ms after each resume (= app.runner.DispatchRunnable kind 25). */
typealias DelayedTask = app.runner.DispatchRunnable

/** The image viewer's view. */
class ImageViewerView(val controller: MediaViewerController) {
    fun close() = controller.close()
}
