package viewerconfig

import android.view.View
import android.widget.ImageView
import com.code.app.view.download.DownloadItemListener
import options.ImageLoader

/** What the list's image viewer shows and how (the viewer is app.gallery.PlaybackHelper). */
class ViewerConfig(val images: List<Any>, imageLoader: DownloadItemListener, previewLoader: DownloadItemListener?) {
    /** The list's listener loads the pages' images (its loadThumbnail). */
    val imageLoader: ImageLoader = loaderOf(imageLoader)
    val previewLoader: ImageLoader? = previewLoader?.let { loaderOf(it) }

    var overlayView: View? = null
    var startPosition = 0
    var imageChangeListener: ((Int) -> Unit)? = null
    var dismissListener: Any? = null
    var transitionImageView: ImageView? = null
}

private fun loaderOf(listener: DownloadItemListener): ImageLoader = object : ImageLoader {
    override fun loadThumbnail(view: ImageView, item: Any) = listener.loadThumbnail(view, item)
}
