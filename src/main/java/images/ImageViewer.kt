package images

import app.gallery.PlaybackHelper
import dialogs.ImageViewerDialog

/** The open image viewer of the download list. */
class ImageViewer {
    var dialog: Any? = null

    /** The viewer itself (its holder is the viewer view). */
    val playbackHelper: PlaybackHelper get() = (dialog as ImageViewerDialog).helper
}
