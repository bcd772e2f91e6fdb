package app.gallery

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import app.runner.MediaViewerController
import options.MediaViewerConfig

/**
 * The full-screen image viewer of the downloads list: [holder] is the viewer view, [extra] its dialog and
 * [target] the config. (The other parts that R8 merged into this class are in PlaybackHelper.library.kt.)
 */
class PlaybackHelper {

    @JvmField
    val target: Any?

    @JvmField
    var extra: Any? = null

    @JvmField
    var holder: Any? = null

    @JvmField
    var enabled = false

    /**
     * Each options field must already have the type it is cast to here, or construction fails with
     * ClassCastException.
     */
    constructor(a: Context, options: MediaViewerConfig) {
        target = options
        val controller = MediaViewerController(a)
        holder = controller
        enabled = true

        controller.isZoomingAllowed = true
        controller.isSwipeToDismissAllowed = true
        controller.containerPadding = options.containerPadding
        controller.imagesMargin = 0
        controller.overlayView = options.overlayView
        controller.setBackgroundColor(Color.BLACK)
        controller.setImages(
            options.images,
            options.startPosition,
            options.imageLoader,
            options.transitionLoader
        )
        controller.onPageChange = { DispatchLambda(this, 0)(it) }
        controller.onDismiss = { DispatchCallable(this, 0)() }

        // The back key cancels the dialog, which closes the viewer.
        val builder = AlertDialog.Builder(a, 2132017507).setView(controller)
        val dialog: Dialog = builder.create()
        dialog.setOnDismissListener(DialogDismissListener(this, 0))
        extra = dialog
    }
}
