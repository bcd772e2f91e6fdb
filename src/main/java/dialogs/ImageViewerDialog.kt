/*
 * Copies a ViewerConfig into MediaViewerConfig options, builds the app's PlaybackHelper viewer
 * from them and exposes its view and its dialog.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import app.gallery.PlaybackHelper
import app.runner.MediaViewerController
import com.code.app.view.main.player.VideoPage
import options.MediaViewerConfig
import viewer.ImageViewerView
import viewerconfig.ViewerConfig

/** The list's image viewer dialog over the app's viewer (app.gallery.PlaybackHelper). */
class ImageViewerDialog(context: Context, config: ViewerConfig) {
    val helper: PlaybackHelper
    val viewerView: ImageViewerView
    var animateOpen = false
    val alertDialog: Dialog

    init {
        val options = MediaViewerConfig(config.images, config.imageLoader, config.previewLoader)
        options.startPosition = config.startPosition
        options.overlayView = config.overlayView
        options.transitionImageView = config.transitionImageView
        options.onPageChange = config.imageChangeListener
        helper = PlaybackHelper(context, options)
        // The casts expect the helper's holder to be a MediaViewerController and its extra a
        // Dialog; otherwise the constructor throws ClassCastException.
        viewerView = ImageViewerView(helper.holder as MediaViewerController)
        // Each page of the viewer is built by VideoPage.create.
        viewerView.controller.pageView = VideoPage::create
        alertDialog = helper.extra as Dialog
    }
}
