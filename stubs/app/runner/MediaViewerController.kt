// Stand-in for the image viewer library's view (StfalconImageViewer's ImageViewerView is not served): a
// full-screen pager of images (or pages the owner makes) with an overlay on top. No pinch zoom, swipe-to-dismiss or open/close animation.
package app.runner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import options.ImageLoader

class MediaViewerController(context: Context) : FrameLayout(context) {
    private val pager = ViewPager2(context)
    private var images: List<Any> = emptyList()
    private var imageLoader: ImageLoader? = null

    var isZoomingAllowed = true
    var isSwipeToDismissAllowed = true
    /**
     * This value is only stored, so the pager gets no margin between pages, unlike the library's
     * view, which applies it.
     */
    var imagesMargin = 0
    var containerPadding = IntArray(4)
        set(value) {
            field = value
            pager.setPadding(value[0], value[1], value[2], value[3])
        }
    var overlayView: View? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }
    var onPageChange: ((Int) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
    /** The owner's own page for an item (null: the item is shown as an image). */
    var pageView: ((parent: ViewGroup, item: Any) -> View?)? = null

    var currentPosition: Int
        get() = pager.currentItem
        set(value) {
            pager.currentItem = value
        }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onPageChange?.invoke(position)
            }
        })
    }

    /**
     * transitionLoader is never used here.
     */
    fun setImages(images: List<*>, startPosition: Int, imageLoader: ImageLoader, transitionLoader: ImageLoader?) {
        this.images = images.filterNotNull()
        this.imageLoader = imageLoader
        pager.adapter = PageAdapter()
        pager.setCurrentItem(startPosition, false)
    }

    fun isZoomedIn() = false

    /** Closes the viewer; the owner dismisses its dialog in [onDismiss]. */
    fun close() {
        onDismiss?.invoke()
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = FrameLayout(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val page = holder.itemView as FrameLayout
            page.removeAllViews()
            val own = pageView?.invoke(page, images[position])
            if (own != null) {
                page.addView(own)
                return
            }
            val view = ImageView(page.context)
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            page.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            imageLoader?.loadThumbnail(view, images[position])
        }

        override fun getItemCount() = images.size
    }
}
