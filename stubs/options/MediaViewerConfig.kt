// Stand-in for the image viewer library's builder data (StfalconImageViewer is not served): what the app's
// viewer sets up. Part of the viewer stand-in with app.runner.MediaViewerController.
package options

import android.view.View
import android.widget.ImageView

/** Loads one item into a viewer page. */
interface ImageLoader {
    fun loadThumbnail(view: ImageView, item: Any)
}

class MediaViewerConfig(val images: List<Any>, val imageLoader: ImageLoader, val transitionLoader: ImageLoader?) {
    var startPosition = 0
    var overlayView: View? = null
    var containerPadding = IntArray(4)
    var transitionImageView: ImageView? = null
    var onPageChange: ((Int) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
}
